/*
 * Placeholder job whose execute prints a start line, sleeps twenty seconds and prints the elapsed
 * milliseconds; locking is inherited.
 */
package com.ralrolor.scheduler.job.impl.lhc;

import com.ralrolor.scheduler.job.DefaultAbstractJob;

import java.util.Date;

public class LhcOrderQueryJob extends DefaultAbstractJob {

    @Override
    public void execute() {

        System.out.println("LhcOrderQueryJob 开始运行...");
        long beginTime = new Date().getTime();

        try {
            Thread.sleep(20000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Sets the interrupt flag again, because the caught exception cleared it.
            Thread.currentThread().interrupt();
        }
        System.out.println("LhcOrderQueryJob 结束运行" + "(" + (new Date().getTime() - beginTime) +"ms)...");
    }
}
