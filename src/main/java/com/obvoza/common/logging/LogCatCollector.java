package com.obvoza.common.logging;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the device's logcat buffer and process list for the log upload.
 */
public class LogCatCollector {

    public String getLogcat() throws IOException, InterruptedException {
        return run("logcat", "-d", "-v", "time");
    }

    public String getProcessList() throws IOException, InterruptedException {
        return run("ps");
    }

    private String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        try {
            String output = IOUtils.toString(in, "UTF-8");
            process.waitFor();
            return output;
        } finally {
            IOUtils.closeQuietly(in);
            process.destroy();
        }
    }
}
