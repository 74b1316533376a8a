/*
 * Example report that writes a 10 by 10 sheet of string cells, each holding its row and column
 * index, to the report output as an Excel workbook in the binary HSSF format.
 */
package com.lantato.tvc.reportgenerator.example;

import com.lantato.tvc.poi.hssf.usermodel.HSSFCell;
import com.lantato.tvc.poi.hssf.usermodel.HSSFRow;
import com.lantato.tvc.poi.hssf.usermodel.HSSFSheet;
import com.lantato.tvc.poi.hssf.usermodel.HSSFWorkbook;
import com.lantato.tvc.reportgenerator.DataExtractor;
import com.lantato.tvc.reportgenerator.DataExtractorCtx;
import com.lantato.tvc.reportgenerator.impl.CustomReport;

import java.io.IOException;

public class ExampleWithPOI extends CustomReport
                            implements DataExtractor {

    private static final long serialVersionUID = 1L;

    public void extract(DataExtractorCtx ctx) throws IOException {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        for(int rowNo=0; rowNo<10; rowNo++) {
            HSSFRow row = sheet.createRow(rowNo);
            for(int colNo=0; colNo<10; colNo++) {
                HSSFCell cell = row.createCell(colNo);
                cell.setCellType(HSSFCell.CELL_TYPE_STRING);
                // Indices start at 0, so the cell at row 2, column 3 holds "2 : 3".
                cell.setCellValue(String.format("%d : %d", rowNo, colNo));
            }
        }
        // The whole workbook is built in memory first and written to the output in one call.
        workbook.write(ctx.getOutputStream());
    }

    public DataExtractor getDataExtractor() {
        return this;
    }

}
