/*
 * Placeholder job whose execute prints a start line, sleeps ten seconds and prints the elapsed
 * milliseconds; locking is inherited.
 */
package com.ralrolor.scheduler.job.impl.hc;

import com.ralrolor.scheduler.job.DefaultAbstractJob;

import java.util.Date;

public class HcGpIssueQueryJob extends DefaultAbstractJob {

    public void execute() {

        System.out.println("HcGpIssueQueryJob 开始运行...");
        long beginTime = new Date().getTime();

        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Sets the interrupt flag again, because the caught exception cleared it.
            Thread.currentThread().interrupt();
        }
        System.out.println("HcGpIssueQueryJob 结束运行" + "(" + (new Date().getTime() - beginTime) +"ms)...");

    }
}
