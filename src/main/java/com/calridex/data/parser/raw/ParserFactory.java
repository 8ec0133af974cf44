/*
 * Creates raw line parsers either from a numeric mode or from a properties file of column
 * positions. The mode switch picks one of the fixed-layout parsers in this package. The file-based
 * variant builds a ParserOther whose column indexes come from the file.
 */
package com.calridex.data.parser.raw;

import com.github.lorvenex.common.file.io.FileIOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Properties;

public class ParserFactory {
    /**
     * Mode 0 and any unknown mode give ParserRaw, 1 gives ParserZao, 2 gives ParserResult and 3
     * gives ParserGao. These are the classes in this raw package, not the judged classes with the
     * same names.
     */
    public static ParserInput getParser(int mode) {
        switch (mode) {
            case 0:
                return new ParserRaw();
            case 1:
                return new ParserZao();
            case 2:
                return new ParserResult();
            case 3:
                return new ParserGao();
            default:
                return new ParserRaw();
        }
    }
    /**
     * Expects keys named after the PosName constants, e.g. busId=0, lineId=1, lon=2, lat=3, dt=4,
     * rt=5, which would match ParserRaw's layout. A missing key makes getProperty return null, so
     * trim throws NullPointerException; a non-numeric value throws NumberFormatException.
     */
    public static ParserInput getParser(String configFile) throws IOException {
        Properties properties = new Properties();
        // try-with-resources closes the reader once the properties are loaded, before any value is
        // read.
        try (BufferedReader reader = FileIOUtil.getBufferedReader(configFile)) {
            properties.load(reader);
        }
        int busIdPos = Integer.parseInt(properties.getProperty(ParserOther.PosName.busId.name()).trim());
        int lineIdPos = Integer.parseInt(properties.getProperty(ParserOther.PosName.lineId.name()).trim());
        int lonPos = Integer.parseInt(properties.getProperty(ParserOther.PosName.lon.name()).trim());
        int latPos = Integer.parseInt(properties.getProperty(ParserOther.PosName.lat.name()).trim());
        int deviceTimePos = Integer.parseInt(properties.getProperty(ParserOther.PosName.dt.name()).trim());
        int receiveTimePos = Integer.parseInt(properties.getProperty(ParserOther.PosName.rt.name()).trim());
        return new ParserOther(busIdPos, lineIdPos, lonPos, latPos, deviceTimePos, receiveTimePos);
    }
}
