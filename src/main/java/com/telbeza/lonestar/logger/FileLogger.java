package com.telbeza.lonestar.logger;

import android.content.Context;

import com.telbeza.lonestar.util.NetworkInfoUtility;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * Appends timestamped entries to a text file in the app's external files directory; each entry
 * also carries the current network details and an upload-speed check.
 */
public class FileLogger {



    private static final String LOG_FILE_NAME = "app_logs.txt";

    public static void log(Context context, String message) {
        try {
            File logFile = new File(context.getExternalFilesDir(null), LOG_FILE_NAME);

            NetworkInfoUtility.NetworkInfoData networkInfoData =
                    NetworkInfoUtility.getNetworkDetails(context);


            message += "\n";
            message += "\n";
            message += networkInfoData.toString();

            message += "\n";
            message += NetworkInfoUtility.isLowUploadSpeed(context, 2);

            message += "\n";
            message += "\n";
            // Append mode keeps earlier entries. Every failure, including I/O, is printed and
            // swallowed, so logging never throws to the caller; the writer is closed either way.
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.append(new Date().toString())
                        .append(" : ")
                        .append(message)
                        .append("\n");
                writer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
