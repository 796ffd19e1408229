/*
 * Small device and app helpers: debug-flag and version lookup from the injected Context, a SHA-256
 * hex digest, a device name built from the Build fields, and a file lister. getFileList runs an ls
 * command and passes its output to processFileListCmd, which keeps executable non-folder entries
 * whose line mentions root, system or shell and parses each one into a FileData. sneakyThrow lets
 * sha256 rethrow a checked exception without declaring it.
 */
package com.obvoza.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.inject.Inject;
import com.obvoza.common.logging.LogServices;
import com.dalsato.mobile_shared.model.networkStats.FileData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

public class CommonUtils {
    Context _ctx;

    @Inject
    public CommonUtils(Context ctx) {
        _ctx = ctx;
    }

    public boolean checkDebugFlag() {
        // True when the app's manifest flags include the debuggable bit.
        return (_ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }


    /**
     * Gives "versionName/versionCode"; if the package lookup fails, it returns "0/0".
     */
    public String getApplicationVersion() {
        String version = "0/0";

        try {
            PackageManager packageManager = _ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(_ctx.getPackageName(), 0);

            version = String.format(Locale.US, "%s/%s",
                    packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return version;
    }


    /**
     * Runs "ls options path", reads its output as UTF-8 and returns the entries parsed so far,
     * even if reading fails partway. The finally block closes the reader and destroys the process
     * in every case.
     */
    public List<FileData> getFileList(String pathToFind, String options, long moduleStartTime) {
        BufferedReader br = null;
        Process process = null;
        List<FileData> filesData = new ArrayList<FileData>();
        try {
            process = Runtime.getRuntime().exec("ls " + options + " " + pathToFind);
            br = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            processFileListCmd(pathToFind, moduleStartTime, filesData, br);
        } catch (Exception e) {
            LogServices.error("Error occured while processing file list data.", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        return filesData;
    }

    public String sha256(String base) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(base.getBytes("UTF-8"));
            byte[] hash = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                // Adding 256 forces three hex digits, and dropping the first leaves a zero-padded
                // pair; for example, byte 0x0a gives 266, which is "10a" in hex and becomes "0a".
                hexString.append(Integer.toString(256 + (0xff & hash[i]), 16).substring(1));
            }

            return hexString.toString();
        } catch (Throwable ex) {
            // Rethrows the original checked exception (such as an unsupported encoding) unwrapped;
            // writing "throw" here tells Java the method never returns normally.
            throw sneakyThrow(ex);
        }
    }

    /**
     * A line starting with "/" resets the current directory, and every following entry line is
     * named relative to it. An entry that fails to parse is logged and skipped, so one bad line
     * does not stop the listing.
     */
    protected void processFileListCmd(String pathToFind, long moduleStartTime, List<FileData> filesData, BufferedReader br) throws IOException {
        String sCurrentLine;
        String inputBuffer;
        inputBuffer = br.readLine();

        while (inputBuffer != null) {
            // a line ending the directory name starts a new folder listing
            if (inputBuffer.startsWith("/")) {
                // Drops the header's last character, so "/system/bin:" becomes "/system/bin".
                pathToFind = inputBuffer.substring(0, inputBuffer.length() - 1);
                inputBuffer = br.readLine();
                continue;
            }

            sCurrentLine = inputBuffer;

            // Index 3 of a permission string such as "-rwxr-xr-x" is the owner's execute slot. The
            // owner test matches the words anywhere in the line, including inside the file name.
            if (sCurrentLine.length() > 10
                    // identify that this is not a folder
                    && sCurrentLine.charAt(0) != 'd'
                    // identify that this is an executable file
                    && (sCurrentLine.charAt(3) == 'x' || sCurrentLine.charAt(3) == 's')
                    && (sCurrentLine.indexOf("root") != -1
                    || sCurrentLine.indexOf("system") != -1
                    || sCurrentLine.indexOf("shell") != -1
                    )) {
                try {
                    Scanner lineScanner = new Scanner(sCurrentLine);
                    FileData fileData = new FileData(moduleStartTime);

                    String permissions = lineScanner.next();

                    fileData.setPermissions(permissions);

                    // Skips the link-count column when it is present, since some ls outputs leave
                    // it out.
                    if (lineScanner.hasNextInt()) {
                        lineScanner.next();
                    }

                    fileData.setOwner(lineScanner.next());

                    fileData.setGroup(lineScanner.next());

                    int fileSize = 0;

                    StringBuilder filename = new StringBuilder();

                    // folders, links and sockets keep a size of 0
                    if (permissions.startsWith("d")
                            || permissions.startsWith("l")
                            || permissions.startsWith("s")) {
                        if (lineScanner.hasNextInt()) {
                            lineScanner.nextInt();
                        }
                    } else if (permissions.startsWith("c") || permissions.startsWith("b")) {
                        // if character or block then we get major,minor
                        fileSize = Integer.valueOf(lineScanner.next().replace(",", "")) + (lineScanner.nextInt() * 100);
                    } else {
                        // otherwise a regular file or pipe
                        fileSize = lineScanner.nextInt();
                    }

                    // The date and time are two tokens; everything after them is the file name,
                    // rejoined with single spaces.
                    String date = lineScanner.next();
                    date += " " + lineScanner.next();
                    while (lineScanner.hasNext()) {
                        filename.append(lineScanner.next()).append(" ");
                    }

                    // strip the link target if there is one
                    if (permissions.startsWith("l")) {
                        String arrow = " ->";
                        // A symbolic link line reads "name -> target", so only the text before "
                        // ->" is kept.
                        String newFileName = filename.substring(0, filename.indexOf(arrow));
                        filename = new StringBuilder(newFileName);
                    }

                    // save the new filename to the data
                    fileData.setName(pathToFind + "/" + filename.toString().trim());
                    fileData.setSize(fileSize);
                    try {
                        // The timestamp is read as UTC; if it does not parse, the entry is still
                        // added but without a date.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date fileDate = df.parse(date);
                        fileData.setDateTime(fileDate);
                    } catch (ParseException e) {
                    }
                    filesData.add(fileData);
                } catch (Exception e) {
                    if (sCurrentLine == null) {
                        sCurrentLine = "null";
                    }
                    LogServices.error(String.format("Error occured while processing line of file data.\nLine: %s\n", sCurrentLine), e);
                }
            }

            inputBuffer = br.readLine();
        }
    }

    public String getSystemEnv(String property) {
        return System.getenv(property);
    }

    public String getDeviceType() {
        String result = "";
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Avoids repeating the maker: manufacturer "Maker" with model "Maker M1" gives "Maker M1",
        // while model "M1" gives "Maker M1".
        if (model.startsWith(manufacturer)) {
            result = model;
        } else {
            result = manufacturer + " " + model;
        }

        return result;
    }

    // rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
