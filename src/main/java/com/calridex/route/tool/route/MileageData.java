/*
 * Result of placing a point on a route: mileage along it, distance from it, a segment serial, and
 * whether the match met the caller's tolerances.
 */
package com.calridex.route.tool.route;

public class MileageData {
    double mileage;
    double dis;
    int segmentSerial;
    boolean accept=false;
    double comprehensiveLen;

    public MileageData(double mileage,double dis){
        this.mileage=mileage;
        this.dis=dis;
    }
    /**
     * The two-argument constructor leaves segmentSerial at 0 and accept stays false until
     * setAccept runs.
     */
    public MileageData(double mileage,double dis,int segmentSerial){
        this.mileage=mileage;
        this.dis=dis;
        this.segmentSerial=segmentSerial;
    }
    public void setAccept(boolean accept){this.accept=accept;}
    public double getMileage(){
        return mileage;
    }
    public double getDis(){
        return dis;
    }
    public int getSegmentSerial(){
        return  segmentSerial;
    }
    public boolean isAccept(){return accept;}
}
