/*
 * Guesses which of two judged result layouts a CSV file uses by sampling its first lines and
 * trying both parsers on them. dataFormat reads the sample and passes it to isThisFormat, first
 * with ParserGao and then with ParserZao, and returns "gao", "zao" or null. dataParser maps that
 * label back to a new parser instance. main only prints the label for two fixed files.
 */
package com.calridex.data.parser.judged;

import com.github.lorvenex.common.file.io.FileIOUtil;
import com.calridex.data.JudgedData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataBelong {
    public static void main(String[] args) throws IOException {
        File file = new File("E:\\data\\base-alg\\dataParser\\21014177.csv");
        File file1 = new File("E:\\data\\base-alg\\dataParser\\21078337.csv");
        System.out.println(dataFormat(file));
        System.out.println(dataFormat(file1));
    }

    /**
     * Each call builds new parser instances, so the state ParserGao keeps between lines starts
     * empty for the sample and is not shared with the parser that dataParser later returns.
     */
    public static String dataFormat(File file) throws IOException {
        BufferedReader reader = FileIOUtil.getBufferedReader(file);
        String aline;
        int count = 20;
        List<String> linesData = new ArrayList<>();
        // The pre-decrement stops the loop once count reaches 0, so at most 19 lines are kept.
        // readLine runs first, so a 20th line is read and then dropped.
        while ((aline = reader.readLine()) != null && --count > 0) {
            linesData.add(aline);
        }
        reader.close();
        DataParser gao = new ParserGao();
        DataParser zao = new ParserZao();
        // Gao is tried first, so a sample that passes both checks is labelled "gao". Null means
        // neither parser accepted enough lines.
        if (isThisFormat(linesData, gao)) {
            return "gao";
        }
        if (isThisFormat(linesData, zao)) {
            return "zao";
        }
        return null;
    }
    /**
     * Skips the first two sampled lines and counts how many of the rest the parser turns into a
     * non-null record; six or more counts as a match. At most 19 lines are sampled, so at most 17
     * are tried, and a file needs at least eight lines to match.
     */
    private static boolean isThisFormat(List<String> linesData, DataParser parser) {
        int parsed = 0;
        for (int j = 2; j<linesData.size(); ++j) {
            JudgedData data = parser.parse(linesData.get(j));
            if (data != null) {
                parsed ++;
            }
        }
        if (parsed > 5) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new parser for the detected label, or null when dataFormat recognised neither
     * layout.
     */
    public static DataParser dataParser(File file) throws IOException {
        String format = dataFormat(file);
        if (format == null) {
            return null;
        }
        switch (format) {
            case "gao" :
                return new ParserGao();
            case "zao" :
                return new ParserZao();
            default:
                return null;
        }
    }

}
