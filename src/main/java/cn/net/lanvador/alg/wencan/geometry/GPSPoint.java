/*
 * A longitude/latitude point in degrees with two distance models: GPSDistance gives great-circle
 * meters on a sphere, while EuclidDistance and EuclidDistance2 treat the degrees as flat plane
 * coordinates, which PlaneVector and Segment build on.
 */
package cn.net.lanvador.alg.wencan.geometry;

import com.google.gson.annotations.Expose;

/**
 *GPSPoint表示GPS坐标系上的点
 */
public class GPSPoint {

    @Expose
    public double lon;
    @Expose
    public double lat;
    public GPSPoint(double lon, double lat) {

        this.lon = lon;
        this.lat = lat;
    }

    /**
     * 参考赤道半径，按球面公式计算
     * @param P另一点
     * @return 本点到P点的绝对曲面距离大小
     */
    public double GPSDistance(GPSPoint P){
        //地球半径 m
        double R = 6378137;
        // Haversine form with the equatorial radius: for two points on the equator one degree of
        // longitude apart, lat_dis is 0 and lon_dis is π/180, so 2R·asin(sin(π/360)) gives about
        // 111319.5 m.
        double lat1 = toRadians(lat);
        double lon1 = toRadians(lon);

        double lat2 = toRadians(P.lat);
        double lon2 = toRadians(P.lon);
        double lat_dis = Math.abs(lat1 - lat2);
        double lon_dis = Math.abs(lon1 - lon2);
        return 2 * R * Math.asin(Math.sqrt(Math.pow(Math.sin(lat_dis / 2), 2) +
                Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(lon_dis / 2), 2)));
    }

    private double toRadians(double degree){
        return degree / 180 * Math.PI;
    }
    /**
     * @param P 另一点
     * @return 本点到P点的欧几里德距离
     */
    public double EuclidDistance( GPSPoint P){

        return Math.sqrt( this.EuclidDistance2(P));
    }
    /**
     * Squared distance in degrees, without the square root that EuclidDistance adds on top.
     */
    public double EuclidDistance2(GPSPoint P){

        double x = lon - P.lon;
        double y = lat - P.lat;
        return x * x + y * y;
    }
}
