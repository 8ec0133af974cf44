package com.calridex.data.parser.judged;

import com.calridex.data.JudgedData;

import java.util.Set;

/**
 * parser of the result file.
 * for the format is different between the two files,
 * it will split two kind of parser here..
 */
public interface DataParser {
    // parse result string
    JudgedData parse(String logString);
    // return the judgedBus's status
    Set<Integer> getJudgedStatus();
    /**
     * Returns the raw field at a fixed comma position without parsing the rest of the line.
     */
    String getBusId(String logString);
}
