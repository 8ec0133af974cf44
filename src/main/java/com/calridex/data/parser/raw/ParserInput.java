/*
 * Defines the contract the raw parsers implement: one text line in, an optional RawBusData out,
 * empty when the line is rejected.
 */
package com.calridex.data.parser.raw;

import com.calridex.data.RawBusData;

import java.util.Optional;

public interface ParserInput {
    Optional<RawBusData> parseData(String aline);
}
