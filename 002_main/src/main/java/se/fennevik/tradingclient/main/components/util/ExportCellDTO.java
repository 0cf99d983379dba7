package se.fennevik.tradingclient.main.components.util;

import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * One cell of an exported sheet: its value and an optional fill colour. A null colour leaves the
 * cell unfilled; CSV export uses only the value.
 */
public class ExportCellDTO {

    private Object value;
    private IndexedColors color;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public IndexedColors getColor() {
        return color;
    }

    public void setColor(IndexedColors color) {
        this.color = color;
    }
}
