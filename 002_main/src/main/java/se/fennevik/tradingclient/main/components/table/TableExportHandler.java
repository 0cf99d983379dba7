/*
 * Exports the rows of a TCTable to a CSV or Excel file without blocking the event thread.
 * exportTable shows the table's progress component and starts a SwingWorker whose background step,
 * exportNodes, builds an optional header row plus one row per node, then passes all rows to
 * CSVHandler or ExcelFileHandler according to the chosen format. The worker's done() reports
 * success or the error through MessageUtil and hides the progress component. TableExportDTO
 * carries the caller's choices into that run.
 */
package se.fennevik.tradingclient.main.components.table;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.openide.DialogDescriptor;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.fennevik.cf.util.DateFormatProvider;
import se.fennevik.tradingclient.common.nodes.PropID;
import se.fennevik.tradingclient.common.util.MessageUtil;
import se.fennevik.tradingclient.main.components.util.CSVHandler;
import se.fennevik.tradingclient.main.components.util.ExcelFileHandler;
import se.fennevik.tradingclient.main.components.util.ExportCellDTO;
import se.fennevik.tradingclient.main.components.util.ExportFileFormat;

/**
 * Subclasses supply only the conversion of one node into cells; the entity type name feeds the
 * default file name and the success message.
 */
public abstract class TableExportHandler {

    private static final Logger logger = LoggerFactory.getLogger(TableExportHandler.class.getName());

    private final String entityTypeName;

    protected TableExportHandler(final String entityTypeName) {
        this.entityTypeName = entityTypeName;
    }

    /**
     * Runs on the worker thread; cells must come back in the order of properties so each row lines
     * up with the header row from getColumnHeaders.
     */
    protected abstract List<ExportCellDTO> getNodePropertyValues(final Node node, final List<PropID> properties);

    public String getEntityTypeName() {
        return entityTypeName;
    }

    /**
     * Gives a name relative to the working directory, such as
     * ngm-tc-export-<entity>-<timestamp>.csv, ending in .csv whatever format is later chosen.
     */
    public File getDefaultExportFile() {
        return new File("ngm-tc-export-"
                + getEntityTypeName() + "-"
                + DateFormatProvider.getTimeStampFormat().format(new Date()) + ".csv");
    }

    /**
     * The progress component becomes visible here and is hidden only in done()'s finally block, so
     * it disappears after success and after failure alike.
     */
    public void exportTable(final TableExportDTO dto, final TCTable table) {
        table.setProgressComponentVisible(true);
        SwingWorker<Integer, Void> exportWorker = new SwingWorker<Integer, Void>() {

            @Override
            protected Integer doInBackground() {
                // Any RuntimeException thrown by exportNodes is caught by SwingWorker and rethrown
                // from get() in done() as an ExecutionException.
                exportNodes(dto, table);
                return 1;
            }

            @Override
            protected void done() {
                try {
                    // Rethrows any exception from the background work.
                    get();

                    MessageUtil.showLater(NbBundle.getMessage(
                                    TableExportHandler.class, "TableExportHandler.msg.exportDone",
                                    TableExportHandler.this.getEntityTypeName()),
                            NbBundle.getMessage(
                                    TableExportHandler.class, "TableExportHandler.msgTitle.exportDone"),
                            DialogDescriptor.INFORMATION_MESSAGE);
                } catch (InterruptedException ex) {
                    // Something went wrong, inform user.
                    logger.error(null, ex);
                    Exceptions.printStackTrace(ex);
                    showExportError(ex);
                } catch (ExecutionException ex) {
                    // Something went wrong, inform user.
                    logger.error(null, ex);
                    Exceptions.printStackTrace(ex);
                    // The cause is the exception thrown in the background, for example the
                    // RuntimeException from exportNodes, whose message is the wrapped
                    // IOException's text; showing it gives the user more than the wrapper would.
                    showExportError(ex.getCause() != null ? ex.getCause() : ex);
                } finally {
                    table.setProgressComponentVisible(false);
                }
            }
        };
        exportWorker.execute();
    }

    private static void showExportError(final Throwable error) {
        // String.valueOf turns a null message into the text "null", so the dialog never receives a
        // null string.
        MessageUtil.showLater(String.valueOf(error.getLocalizedMessage()), "Export failed",
                DialogDescriptor.ERROR_MESSAGE);
    }

    private void exportNodes(final TableExportDTO dto, final TCTable table) {
        try {
            table.setExportStatusInfo(NbBundle.getMessage(TableExportHandler.class,
                    "TableExportHandler.exportTableStatus.readingNodes"));
            final Node[] nodes = table.getExportNodes();
            // The count is fixed before the loop, so progress runs from 1/n up to 1.0; with 4
            // nodes it reports 0.25, 0.5, 0.75 and 1.0. With no nodes the loop never runs and no
            // division takes place.
            int estimatedNodesCount = nodes.length;
            int nodesCount = 0;
            // The extra slot leaves room for the header row when headers are exported.
            List<List<ExportCellDTO>> sheetData = new ArrayList<>(estimatedNodesCount + 1);
            if (dto.isExportHeaders()) {
                sheetData.add(getColumnHeaders(dto.getProperties()));
            }
            for (Node node : nodes) {
                sheetData.add(getNodePropertyValues(node, dto.getProperties()));
                nodesCount++;
                double progress = (double) nodesCount / (double) estimatedNodesCount;
                table.setProgress(progress);
            }

            table.setExportStatusInfo(NbBundle.getMessage(TableExportHandler.class,
                    "TableExportHandler.exportTableStatus.creatingFiles"));
            // Reset because the same progress bar is reused for the file creation phase; only the
            // Excel path is also handed the table.
            table.setProgress(0d);
            switch (dto.getExportFileFormat()) {
                case CSV:
                    CSVHandler.createCSVFile(sheetData, dto.getFile(),
                            dto.getCsvDelimiterType());
                    break;
                case XLS:
                case XLSX:
                    ExcelFileHandler.exportExcelFile(sheetData, dto.getFile(), table);
                    break;
                // An unmatched format only logs, throws nothing, so done() still shows the success
                // message.
                default:
                    logger.error("Incorrect export file format.");
                    break;
            }
        } catch (IOException ex) {
            // Something went wrong; passed on so the worker's done() informs the user.
            logger.error(null, ex);
            // Rethrown unchecked so the failure reaches done() through get() instead of being lost
            // in the background thread.
            throw new RuntimeException(ex);
        }
    }

    private List<ExportCellDTO> getColumnHeaders(final List<PropID> properties) {
        List<ExportCellDTO> headers = new ArrayList<>();
        for (PropID property : properties) {
            ExportCellDTO exportCell = new ExportCellDTO();
            // Each header cell takes the property's tableName as text and POI's SKY_BLUE indexed
            // color.
            exportCell.setValue(property.tableName);
            exportCell.setColor(IndexedColors.SKY_BLUE);
            headers.add(exportCell);
        }
        return headers;
    }

    /**
     * Mutable holder filled by the caller before exportTable; object fields stay null until set
     * and exportHeaders defaults to false.
     */
    public static class TableExportDTO {

        private File file;
        private List<PropID> properties;
        private ExportFileFormat exportFileFormat;
        private CSVHandler.CSV_DELIMITER csvDelimiterType;
        private String fileExtension;
        private boolean exportHeaders;

        public ExportFileFormat getExportFileFormat() {
            return exportFileFormat;
        }

        public void setExportFileFormat(final ExportFileFormat exportFileFormat) {
            this.exportFileFormat = exportFileFormat;
        }

        public File getFile() {
            return file;
        }

        public void setFile(final File file) {
            this.file = file;
        }

        public List<PropID> getProperties() {
            return properties;
        }

        public void setProperties(final List<PropID> properties) {
            this.properties = properties;
        }

        public CSVHandler.CSV_DELIMITER getCsvDelimiterType() {
            return csvDelimiterType;
        }

        public void setCsvDelimiterType(final CSVHandler.CSV_DELIMITER csvDelimiterType) {
            this.csvDelimiterType = csvDelimiterType;
        }

        public String getFileExtension() {
            return fileExtension;
        }

        public void setFileExtension(final String fileExtension) {
            this.fileExtension = fileExtension;
        }

        public boolean isExportHeaders() {
            return exportHeaders;
        }

        public void setExportHeaders(final boolean exportHeaders) {
            this.exportHeaders = exportHeaders;
        }

    }
}
