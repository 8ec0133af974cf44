/*
 * A 2D vector whose x is longitude and y is latitude, built from a point, from two points as end
 * minus start, or scaled by a factor; it gives dot and cross products, the sine and cosine of the
 * angle between vectors, and lengths, all in degree units.
 */
package cn.net.lanvador.alg.wencan.geometry;

/**
 * PlaneVector表示平面向量
 */
public class PlaneVector {
    double x;
    double y;

    public PlaneVector(double x,double y) {
        this.x = x;
        this.y = y;
    }
    //以原点为起点、该点为终点的向量
    public PlaneVector(GPSPoint gpsPoint){
        this.x = gpsPoint.lon;
        this.y = gpsPoint.lat;
    }
    /*由两个点P1，P2构建成向量 构造时P1为起点P2为终点为构建的向量
     * @param P1 起点
     * @param P2 终点 */
    public PlaneVector(GPSPoint P1 , GPSPoint P2){
        this.x = P2.lon - P1.lon;
        this.y = P2.lat - P1.lat;

    }

    /**
     * 由两个点P1、P2构建向量、并且将向量的长度扩大到放大倍数
     * @param P1 起点
     * @param P2 终点
     * @param magFactor 放大倍数
     */
    public PlaneVector(GPSPoint P1 , GPSPoint P2 , double magFactor){
        this(P1, P2);
        // Scaling both components multiplies the length by magFactor and keeps the direction,
        // while a negative factor reverses it.
        x *= magFactor;
        y *= magFactor;
    }

    /**
     * 本向量与另一个向量的点积
     * @param P
     * @return 这两向量的点积大小之数字大小
     */
    public double dot(PlaneVector P){
        return this.x * P.x + this.y * P.y;
    }
    //获取向量叉积 因为二维无法表示叉积 所以直接给出该在第三维上的大小
    public double cross( PlaneVector P){
        // Positive when P turns counterclockwise from this vector: (1,0) crossed with (0,1) gives
        // 1·1 − 0·0 = 1.
        return this.x * P.y - this.y * P.x;
    }

    public double sinAlpha(PlaneVector P){
        double len = this.EuclidLength() * P.EuclidLength();
        // A zero-length vector has no angle, so the sine is reported as 0 and, in cosAlpha, the
        // cosine as 1, as if the vectors were parallel.
        if(len == 0) return 0;
        return this.cross(P) / len;
    }
    public static double sinAlpha(PlaneVector P1 , PlaneVector P2){
        return P1.sinAlpha(P2);
    }

    public double cosAlpha(PlaneVector P){
        double len = this.EuclidLength() * P.EuclidLength();
        if(len == 0) return 1;
        return this.dot(P) / len;
    }
    //获取欧几里德长度
    public double EuclidLength(){
        return Math.sqrt(this.EuclidLength2());
    }
    public double EuclidLength2(){
        return this.x * this.x + this.y * this.y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
