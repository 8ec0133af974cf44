/*
 * Places a GPS point along one direction of a route by projecting it onto each consecutive point
 * pair of route.routes[dir]. nearestDistance gives the point's distance from that segment, and the
 * breakPointMileage[dir] entry at the segment index plus the projection length gives its mileage.
 * The methods differ in how they choose among segments: the previous mileage acts as a bound,
 * distance tolerances apply, and they fall back to the nearest segment. The station variants
 * report serials as t+1, which the last overload uses as inclusive bounds.
 */
package com.calridex.route.tool.route;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;
import cn.net.lanvador.alg.wencan.geometry.Segment;

import java.util.ArrayList;

public class MileageTool {
    /**
     * Returns the first segment, in order, whose projection lies within 20 of the point and no
     * more than 20 behind previousMileage. Otherwise it returns the nearest segment's mileage, or
     * 0 for an empty list; segments must match breakPointMileage[dir] index by index.
     */
    public static double mileageOnRoute(Route route, int dir, GPSPoint p, double previousMileage,
                                        ArrayList<Segment> segments) {
        double min_dis=Integer.MAX_VALUE;
        double mileage=0;
        for(int t=0;t<segments.size();t++) {
            Segment s=segments.get(t);
            double dis=s.nearestDistance(p);
            double len=route.breakPointMileage[dir].get(t)+s.pointShadowLength(p);
            if(len>previousMileage-20 && dis<20) {
                mileage=len;
                break;
            }
            // A later segment replaces the best only when it is more than 20 closer: with a best
            // of 30, a segment at 15 is ignored because 15 < 10 fails.
            if(dis<min_dis-20) {
                min_dis=dis;
                mileage=len;
            }
        }
        return mileage;
    }
    /**
     * Accepts a segment that is within disError of the point and no more than disToPreviousError
     * behind previousMileage. Once a run of accepted segments starts, the scan stops at the first
     * one that is farther or rejected, so the result is the run's first local distance minimum.
     */
    public static MileageData mileageDataOnRoute(Route route,int dir,GPSPoint p,double previousMileage
            ,double disToPreviousError,double disError){
        MileageData mileageData=null;
        double minDis=Integer.MAX_VALUE;
        double mileage=0;
        double backupMileage=0;
        double backupMinDis=Integer.MAX_VALUE;
        boolean accept=false;
        double y;
        MileageData rational=new MileageData(Integer.MAX_VALUE,Integer.MAX_VALUE);
        double comprehensive=Integer.MAX_VALUE;
        for(int t=0;t<route.routes[dir].size()-1;t++) {
            Segment s=new Segment(route.routes[dir].get(t), route.routes[dir].get(t+1));
            double dis=s.nearestDistance(p);
            double len=route.breakPointMileage[dir].get(t)+s.pointShadowLength(p);
            y=dir*dir+(len-previousMileage)*(len-previousMileage);
            if(y<comprehensive){
                rational=new MileageData(len,dis);
                comprehensive=y;
            }
            if(len>previousMileage-disToPreviousError && dis<disError){
                if(!accept){
                    minDis=dis;
                    mileage=len;
                }
                accept=true;
                if(dis<=minDis){
                    mileage=len;
                    minDis=dis;
                }else{
                    break;
                }
            }else{
                if(accept)
                    break;
            }
            // The backup is the nearest segment overall, replaced only by one more than disError
            // closer, used when nothing is accepted.
            if(dis<backupMinDis-disError) {
                backupMinDis =dis;
                backupMileage=len;
            }
        }
        if(accept){
            mileageData=new MileageData(mileage,minDis);
        }else{
            // the nearest point lies behind the previous mileage: retry with a widened distance tolerance
            if(backupMinDis>disError && backupMileage<previousMileage-disToPreviousError){
                // Widens the tolerance just past the nearest distance, e.g. 45 becomes 46; the
                // behind-previous bound is kept, so the retry succeeds only for a segment past
                // that bound within 46.
                disError=backupMinDis+1;
                for(int t=0;t<route.routes[dir].size()-1;t++) {
                    Segment s=new Segment(route.routes[dir].get(t), route.routes[dir].get(t+1));
                    double dis=s.nearestDistance(p);
                    double len=route.breakPointMileage[dir].get(t)+s.pointShadowLength(p);
                    if(len>previousMileage-disToPreviousError && dis<disError){
                        if(!accept){
                            minDis=dis;
                            mileage=len;
                        }
                        accept=true;
                        if(dis<=minDis){
                            mileage=len;
                            minDis=dis;
                        }else{
                            break;
                        }
                    }else{
                        if(accept)
                            break;
                    }
                }
            }
            if(accept){
                mileageData=new MileageData(mileage,minDis);
            }else {
                // With nothing accepted, the nearest segment is returned even if it lies behind
                // previousMileage, and accept stays false.
                mileageData=new MileageData(backupMileage,backupMinDis);
            }
        }
        mileageData.setAccept(accept);
        return mileageData;

    }
    /**
     * Strict < keeps the earliest segment on ties; the serial is the 0-based t, and a route under
     * two points gives mileage 0 with distance Integer.MAX_VALUE.
     */
    public static MileageData nearestToRoute(Route route,int dir,GPSPoint p){
        double[] minDis={Integer.MAX_VALUE,Integer.MAX_VALUE};
        double[] mileage={0,0};
        int[] segSerial={0,0};
        for(int t=0;t<route.routes[dir].size()-1;t++) {
            Segment s=new Segment(route.routes[dir].get(t), route.routes[dir].get(t+1));
            double dis=s.nearestDistance(p);
            double len=route.breakPointMileage[dir].get(t)+s.pointShadowLength(p);
            if(dis<minDis[1]){
                minDis[1]=dis;
                mileage[1]=len;
                segSerial[1]=t;
            }
        }
        return new MileageData(mileage[1],minDis[1],segSerial[1]);
    }
    /**
     * Slot 0 holds the nearest segment within disError whose mileage lies between
     * previousMileage-disToPreviousError and previousMileage+disToNextError, with <= giving ties
     * to the later segment. Slot 1 holds the nearest overall under the disError margin rule.
     */
    public static MileageData mileageDataOnRoute(Route route,int dir,GPSPoint p,double previousMileage
            ,double disToPreviousError,double disError,double disToNextError){
        double[] minDis={Integer.MAX_VALUE,Integer.MAX_VALUE};
        double[] mileage={0,0};
        int[] segSerial={0,0};
        boolean accept=false;
        for(int t=0;t<route.routes[dir].size()-1;t++) {
            Segment s=new Segment(route.routes[dir].get(t), route.routes[dir].get(t+1));
            double dis=s.nearestDistance(p);
            double len=route.breakPointMileage[dir].get(t)+s.pointShadowLength(p);
            if(len>previousMileage-disToPreviousError && dis<disError
                    && len<previousMileage+disToNextError){
                accept=true;
                if(dis<=minDis[0]){
                    mileage[0]=len;
                    minDis[0]=dis;
                    segSerial[0]=t;
                }
            }
            // Stops at the first segment past the window's far end, but only once some accepted
            // match lies within 20.
            if(accept&& len>previousMileage+disToNextError && minDis[0]<20){
                break;
            }
            if(dis<minDis[1]-disError){
                minDis[1]=dis;
                mileage[1]=len;
                segSerial[1]=t;
            }
        }
        MileageData mileageData;
        if(!accept){
            // The retry bounds come from the overall nearest segment: at distance 50 and mileage
            // 1000, with previousMileage 400 and small tolerances, tempDisError is 150 and both
            // sides widen to 301. That gives a window from 99 to 701, halfway toward that segment.
            double tempDisError=minDis[1]+100;
            double tempDistance=Math.abs(mileage[1]-previousMileage)/2;
            double tempToPrevious=Math.max(disToPreviousError,tempDistance)+1;
            double tempToNext=Math.max(disToNextError,tempDistance)+1;
            minDis[0]=Integer.MAX_VALUE;
            mileage[0]=0;
            for(int t=0;t<route.routes[dir].size()-1;t++) {
                Segment s=new Segment(route.routes[dir].get(t), route.routes[dir].get(t+1));
                double dis=s.nearestDistance(p);
                double len=route.breakPointMileage[dir].get(t)+s.pointShadowLength(p);
                if(len>previousMileage-tempToPrevious && dis<tempDisError
                        && len<previousMileage+tempToNext){
                    accept=true;
                    if(dis<=minDis[0]){
                        mileage[0]=len;
                        minDis[0]=dis;
                    }
                }
                if(accept&& len>previousMileage+tempToNext
                        && minDis[0]<tempDisError){
                    break;
                }
            }
            // If the retry also finds nothing, the overall nearest from slot 1 is returned with
            // accept false.
            int ts=accept?0:1;
            mileageData=new MileageData(mileage[ts],minDis[ts],segSerial[ts]);
        }else{
            mileageData=new MileageData(mileage[0],minDis[0],segSerial[0]);
        }
        mileageData.setAccept(accept);
        return mileageData;
    }
    /**
     * Returns, in route order, every segment within 20 of the point and no more than 20 behind
     * previousMileage, each with serial t+1.
     */
    public static ArrayList<MileageData>  stationsMileageOnRoute(Route route, int dir, GPSPoint p, double previousMileage
            ) {
      ArrayList<MileageData>  segSerialMileage=new ArrayList<>();
        double min_dis=Integer.MAX_VALUE;
        double mileage=0;
        boolean flag=false;
        int segSerial=0;
        for(int t=0;t<route.routes[dir].size()-1;t++) {
            Segment s=new Segment(route.routes[dir].get(t), route.routes[dir].get(t+1));
            double dis=s.nearestDistance(p);
            double len=route.breakPointMileage[dir].get(t)+s.pointShadowLength(p);
            if(len>previousMileage-20 && dis<20) {
                segSerialMileage.add(new MileageData(len,dis,t+1));
            }
            if(dis<min_dis-20) {
                min_dis=dis;
                mileage=len;
                segSerial=t+1;
                flag=true;
            }
        }
        // flag stays false only when the loop never runs, so a route of two or more points yields
        // at least the nearest entry.
        if(flag&& segSerialMileage.size()==0)
            segSerialMileage.add(new MileageData(mileage,min_dis,segSerial));
        return segSerialMileage;
    }
    /**
     * Searches only segments whose serial t+1 lies between previous.segmentSerial and
     * next.segmentSerial, e.g. 3 and 5 admit t from 2 to 4, measuring with
     * pointShadowForceOnSegLen. If no segment is in range, the result is mileage 0, distance
     * Integer.MAX_VALUE and serial 0.
     */
    public static MileageData stationsMileageOnRoute(Route route, int dir, GPSPoint p
            , MileageData previous, MileageData next) {
        double minDis=Integer.MAX_VALUE;
        double mileage=0;
        int segSerial=0;
        for(int t=0;t<route.routes[dir].size()-1;t++) {
            Segment s=new Segment(route.routes[dir].get(t), route.routes[dir].get(t+1));
            double dis=s.nearestDistance(p);
            double len=route.breakPointMileage[dir].get(t)+s.pointShadowForceOnSegLen(p);
            if(t+1<previous.segmentSerial || t+1>next.segmentSerial)
                continue;
            if(dis<minDis){
                minDis=dis;
                mileage=len;
                segSerial=t+1;
            }
        }
        return new MileageData(mileage,minDis,segSerial);
    }
}
