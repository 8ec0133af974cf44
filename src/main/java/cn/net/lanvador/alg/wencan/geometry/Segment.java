/*
 * A segment between two GPS points that takes angles from PlaneVector in degree space and lengths
 * from GPSDistance in meters; nearestDistance relies on shadowOnSegment to choose between a
 * perpendicular and an endpoint distance.
 */
package cn.net.lanvador.alg.wencan.geometry;

/**
 * Segment表示平面坐标上的线段
 */
public class Segment{
    private GPSPoint start;
    private GPSPoint end;
    public Segment(GPSPoint start , GPSPoint end){
        this.start = start;
        this.end = end;
    }

    public double pointShadowLength(GPSPoint oneUserUpPoint){
        PlaneVector ab = new PlaneVector(this.start, this.end);
        PlaneVector ap = new PlaneVector(this.start, oneUserUpPoint);
        double euclidDisAp = start.EuclidDistance(oneUserUpPoint);
        double euclidDisAb = start.EuclidDistance(end);
        double temp = euclidDisAb * euclidDisAp;
        // If P or the end coincides with the start there is no angle, so the plain unsigned
        // distance is returned.
        if(temp == 0){
            return this.start.GPSDistance(oneUserUpPoint);
        }
        // Signed projection in meters: a P 100 m away at 60° from AB gives 50 m, and a P behind
        // the start gives a negative value.
        double alpha = ab.dot(ap) / euclidDisAb / euclidDisAp;
        return this.start.GPSDistance(oneUserUpPoint) * alpha ;
    }
    public double pointShadowForceOnSegLen(GPSPoint gpsPoint){
        double len = pointShadowLength(gpsPoint);
        // Projections longer than ten segment lengths count as 0: for a 100 m segment, −1500 m
        // returns 0.
        if(Math.abs(len) > 10 * this.start.GPSDistance(this.end))return 0;
        return len;
    }
    /**
     * 返回该点到该线段的最短距离，返回距离没有正负向之分，全是正数
     * @param point
     * @return
     */
    public double nearestDistance(GPSPoint point){
        double dis = 0;
        if(this.shadowOnSegment(point)){
            PlaneVector AP = new PlaneVector(this.start, point);
            PlaneVector AB = new PlaneVector(this.start , this.end);
            double disAP = this.start.GPSDistance(point);
            // With the projection inside the segment, the meter distance times |sin| is the
            // perpendicular distance.
            dis = Math.abs(disAP * AP.sinAlpha(AB));
        }else {
            double disAP = this.start.GPSDistance(point);
            double disBP = this.end.GPSDistance(point);
            dis = Math.min(disAP, disBP);
        }
        // Results under 1e-10 m are clamped to exactly 0.
        if(dis < 1e-10)return 0;
        return dis;
    }

    public boolean shadowOnSegment(GPSPoint point){

        final double magnify = 1e6;
        PlaneVector AP = new PlaneVector(this.start, point, magnify);
        PlaneVector AB = new PlaneVector(this.start , this.end, magnify);
        PlaneVector BP = new PlaneVector(this.end, point, magnify);
        PlaneVector BA = new PlaneVector(this.end, this.start, magnify);
        // Both dot products are nonnegative only when P projects between A and B, ends included;
        // the positive 1e6 factor leaves their signs unchanged.
        return AP.dot(AB) >= 0 && BP.dot(BA) >= 0;
    }

    public GPSPoint getStart() {
        return start;
    }

    public GPSPoint getEnd() {
        return end;
    }
}
