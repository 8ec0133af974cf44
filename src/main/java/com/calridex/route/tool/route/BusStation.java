/*
 * Holds one stop's index, name, coordinates and mileage; unrevisedMileage lacks Expose, so a Gson
 * configured to require the annotation leaves it out.
 */
package com.calridex.route.tool.route;

import com.google.gson.annotations.Expose;

public class BusStation{
    @Expose	int		index;
    @Expose	String	name;
    @Expose	double	lon;
    @Expose	double	lat;
    double unrevisedMileage;
    @Expose	double	mileage;
    /**
     * Sets both fields, so calling it after setMileage overwrites the revised value.
     */
    public void setUnrevisedMileage(double unrevisedMileage){
        this.unrevisedMileage=unrevisedMileage;
        this.mileage=unrevisedMileage;
    }
    public void setMileage(double mileage) {
        this.mileage = mileage;
    }
    public int getIndex(){return index;}
    public String getName(){return name;}
    public double getLon() {
        return this.lon;
    }
    public double getLat() {
        return this.lat;
    }
    public  double getUnrevisedMileage(){return unrevisedMileage;}
    public double getMileage(){return mileage;}
}
