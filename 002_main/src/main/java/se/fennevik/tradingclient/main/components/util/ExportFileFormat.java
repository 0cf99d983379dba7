/*
 * Export file types, each holding its lowercase extension text without a leading dot.
 */
package se.fennevik.tradingclient.main.components.util;

public enum ExportFileFormat {

    CSV("csv"),
    XLS("xls"),
    XLSX("xlsx");

    private String text;

    ExportFileFormat(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
