/*
 * Holds a task's id, status code and error message, all marked with @Expose for Gson
 * serialisation.
 */
package com.calridex.bus.line.matching.util.service.status;

import com.google.gson.annotations.Expose;

public class TaskStatus {
    @Expose
    int task_id;
    @Expose
    int status;
    @Expose
    String err_msg;

    /**
     * Restores fixed starting values: task 10, status 0 and an empty message.
     */
    public void reset(){
        task_id = 10;
        status = 0;
        err_msg = "";
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }
}
