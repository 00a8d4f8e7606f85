/*
 * Unpacks a native client bundle that ships as split asset parts into the app's private storage.
 * installFromAssets picks an ABI with detectCpuAbi and derives the bundle version from the asset
 * file names. It checks setup.xml through verifyConfigurationFileIntegrity, which also patches the
 * parsed document in memory. When a reinstall is needed, it wipes the directory, joins the
 * numbered parts into one zip with assembleZipFile and appendFile, extracts the zip, writes the
 * patched setup.xml back, and then creates the marker files. chmod failures propagate as
 * IOException and abort the install.
 */
package com.prirono.android.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Installs the bundled client into filesDir/prirono from the asset folder for the detected CPU
 * ABI. It reinstalls only when the version marker file for the current assets is missing or
 * setup.xml is absent or unreadable.
 */
public class OctoInstaller {
	
	private static final String logTag = "OctoInstaller";

    /**
     * The version parser and the part assembler both search asset names for this tag, which
     * separates the version from the part index.
     */
    private static final String PART_TAG = "part";
    private static String PLAYER_FILENAME = "androidplayer.swf";
    private static String PLAYER_HTML_FILENAME = "player.html";
    private static String CPU_ARMV7 = "armeabi-v7a";
    private static String CPU_X86 = "x86";
    private static String CPU_ARMV6 = "armeabi";

    /**
     * Only consulted by detectCpuAbi, and only after Build.CPU_ABI matches none of the three
     * shipped ABIs.
     */
    private static boolean isGoogleTV(Context context) {
    	return context.getPackageManager().hasSystemFeature("com.google.android.tv");
    }

	/**
	 * Maps the device to an asset folder name. An ABI that is shipped is returned unchanged. On a
	 * device with the TV feature, three known DEVICE/BRAND pairs map to x86 and any other device
	 * maps to armeabi-v7a. On any other device the raw ABI is returned, which
	 * retrieveVersionFromAssets then rejects with FileNotFoundException.
	 */
	public static String detectCpuAbi(Context context) {
		String cpuabi;
		if (Build.CPU_ABI.equals(CPU_ARMV7) || Build.CPU_ABI.equals(CPU_ARMV6) || Build.CPU_ABI.equals(CPU_X86) ) {
			// The reported ABI is one we ship binaries for
			cpuabi = Build.CPU_ABI;
		} else if (isGoogleTV(context)) {
			// We're running on GoogleTV according to feature detection
			Log.d(logTag, "This is a Google TV");
			
			// Logitech Revue 
			if (Build.DEVICE.equalsIgnoreCase("ka") && Build.BRAND.equalsIgnoreCase("logitech")) {
				Log.d(logTag, "Detected device: " + "Logitech Revue - Intel Atom CE4150");
				cpuabi = CPU_X86;
			} else if (Build.DEVICE.equalsIgnoreCase("eagle") && Build.BRAND.equalsIgnoreCase("sony")) {
				Log.d(logTag, "Detected device: " + " Sony NSZ-GT1 - Wi-Fi-Enabled 1080p Blu-ray Disc Player");
				cpuabi = CPU_X86;
			} else if (Build.DEVICE.equalsIgnoreCase("asura") && Build.BRAND.equalsIgnoreCase("sony")) {
				Log.d(logTag, "Detected device: " + " Sony NSX-24GT1, NSX-32GT1, NSX-40GT1 and NSX-46GT1 - Sony Internet TV");
				cpuabi = CPU_X86;
			} else {
				// We guess this is a Marvell Armada 1500 based GoogleTV
				// and proceed as if it is an ARMv7 machine.
				Log.d(logTag, "Unknown GoogleTV device, guessing: " + "Marvell Armada 1500 CPU");
				cpuabi = CPU_ARMV7;
			}			
		} else {
			Log.e(logTag, "Unknown Android device, with unknown CPU: " + Build.CPU_ABI);
			// We try to proceed with the CPU abi that this device reports
			cpuabi = Build.CPU_ABI;
		}
		return cpuabi;
	}
	
	public static void installFromAssets(Context context) throws IOException {
		String cpuabi = detectCpuAbi(context);
		
		File octoDir = new File(context.getFilesDir(),"prirono");
		octoDir.mkdir();
		// Octal 0755 gives the owner read/write/execute and gives everyone else read/execute.
		chmod(octoDir, 0755);

		// This can throw before anything is deleted, so missing or unsupported assets leave an
		// existing install untouched.
		String version = retrieveVersionFromAssets(context, cpuabi);
        Log.d(logTag, "Version in assets:" + cpuabi + ":" + version);
        // The marker name combines ABI and version: armeabi-v7a with version 1.4 gives
        // "armeabi-v7a_version_1.4". New asset versions produce a different name, so the old
        // marker no longer matches and a reinstall follows.
        File versionFile = new File(octoDir, cpuabi+ "_version_" + version);

        //
        // Verify integrity of the setup.xml as well as the version of octo
        //
        Document doc = verifyConfigurationFileIntegrity(new File(octoDir, "setup.xml"));
        
        if (!versionFile.exists() || doc == null) {
            Log.d(logTag, versionFile.getName() + "does not exist or malformed setup.xml, installing from assets");
            // Removes every file below octoDir, descending into subdirectories, so setup.xml and
            // the old marker files are gone before extraction.
            deleteDirectoryContents(octoDir);

            // appendFile opens its target in append mode, so the earlier wipe is what guarantees
            // this zip starts empty.
            File input = new File(octoDir, "octofiles.zip");
            assembleZipFile(context, input, cpuabi);

            unzipFilesAndFolders(input, octoDir);
            input.delete();
            
            // When doc is null, whatever setup.xml the archive contained is kept exactly as
            // extracted.
            if (doc != null) {
                writeXML(doc, new File(octoDir, "setup.xml"));
            }
            // Octal 0644 gives the owner read/write and gives everyone else read only.
            chmod(new File(octoDir, "setup.xml"), 0644);
            // The markers are created last, so an install interrupted earlier leaves no version
            // marker and the next call reinstalls.
            versionFile.createNewFile();
            new File(octoDir, "AllFilesCopied").createNewFile();
        }
    }


	/**
	 * Returns the parsed setup.xml with Android defaults added. It returns null when the file is
	 * missing, unparsable or has no root element, and null makes installFromAssets reinstall. The
	 * additions are written to disk only during a reinstall and are otherwise discarded.
	 */
	private static Document verifyConfigurationFileIntegrity(File configFile) {
		Document doc = null;
		if (configFile.exists()) {
			doc = readXML(configFile);
			if (doc != null) {
				Element root = doc.getDocumentElement();
				if (root != null) {
					// Fix up the root element of setup.xml, preparing for android use
					if (!root.hasAttribute("LocalWebServerIpp")) {
						// An existing value is never overwritten; only a missing attribute gets
						// this default.
						root.setAttribute("LocalWebServerIpp", "127.0.0.1:65535");
					}

					// Fix up the webserver element
					NodeList webserverNodes = root.getElementsByTagName("webserver");
					// getElementsByTagName searches all descendants, so a webserver element
					// anywhere in the tree counts as present and is left unchanged.
					if (webserverNodes.getLength() == 0) {
						// <webserver> is missing completely & we must add it.
						Element webserverElement = doc.createElement("webserver");
						// The two file children map a wwwroot disk path to a URL path and content
						// type for the local web server.
						root.appendChild(webserverElement);
						{ // Add player.html
							Element fileElement = doc.createElement("file");
							fileElement.setAttribute("diskpath", "wwwroot/" + PLAYER_HTML_FILENAME);
							fileElement.setAttribute("urlpath", PLAYER_HTML_FILENAME);
							fileElement.setAttribute("content-type", "text/plain");
							webserverElement.appendChild(fileElement);
						}
						{ // Add androidplayer.swf
							Element fileElement = doc.createElement("file");
							fileElement.setAttribute("diskpath", "wwwroot/" + PLAYER_FILENAME);
							fileElement.setAttribute("urlpath", PLAYER_FILENAME);
							fileElement.setAttribute("content-type", "application/x-shockwave-flash");
							webserverElement.appendChild(fileElement);
						}					
					} 
				} else {
					// A document without a root element is treated as malformed
					doc = null;
				}
			}
		}
		return doc;
	}
	
	/**
	 * Takes the version from the asset names. For armeabi-v7a the prefix is
	 * "octofiles-android_armv7a", and "octofiles-android_armv7a_1.4_part0" yields the text between
	 * the separator after the prefix and the one before "part", giving "1.4". When several names
	 * match, the last one listed wins. When none match, FileNotFoundException is thrown.
	 */
	private static String retrieveVersionFromAssets(Context context, String cpuabi) throws IOException {
    	String[] prironoAssets = context.getAssets().list("prirono/" + cpuabi);
    	
    	String filePrefix;
    	if (cpuabi.equals(CPU_ARMV7)) {
    		filePrefix = "octofiles-android_" + "armv7a";
    	} else if (cpuabi.equals(CPU_X86)) {
    		filePrefix =  "octofiles-android_" + cpuabi;
    	} else if (cpuabi.equals(CPU_ARMV6)) {
    		filePrefix = "octofiles-android_" + "armv6";
    	} else {
    		// An unsupported ABI fails here, before installFromAssets deletes anything.
    		throw new FileNotFoundException("Unknown or unsupported platform " + cpuabi + "!");
    	}
    	String version = "";
    	for (String file: prironoAssets) {
    		Log.d(logTag, "+" + file);
    		if (file.startsWith(filePrefix)) {
    			version = file.substring(filePrefix.length() + 1, file.indexOf(PART_TAG) - 1);
    		}
    	}
    	
    	if (version.length() == 0 ) {
    		throw new FileNotFoundException("Required assets " + filePrefix + " are missing");
    	}
    	
    	return version;
    }

    /**
     * Joins the parts into one zip. The prefix comes from the last name with "part" after its
     * first character, so "..._1.4_part3" gives "..._1.4_part". The suffixes 0, 1, 2 and so on are
     * then appended in order until an index is absent from the listing.
     */
    private static void assembleZipFile(Context context, File zip, String cpuabi) throws IOException {
    	String[] prironoAssets = context.getAssets().list("prirono/" + cpuabi);
    	String partPrefix;
        partPrefix = PART_TAG;
    	
    	for (String filename: prironoAssets) {
    		int partPos = filename.indexOf(PART_TAG);
    		if (partPos > 0) {
    			partPrefix = filename.substring(0, partPos + PART_TAG.length());
    		}
    	}
    	
    	int i = 0;
    	
    	String partFile = partPrefix + i;
    	List<String> list = Arrays.asList(prironoAssets);
		HashSet<String> files = new HashSet<String>(list);
		String currentFile = partFile;
		if (files.isEmpty()) {
			throw new FileNotFoundException("Required asset files are missing");
		}
		
		// The HashSet gives constant-time lookups while probing successive part indexes.
		while (files.contains(currentFile)) {
			appendFile(context, "prirono/" + cpuabi + "/" + currentFile, zip);
			++i;
			currentFile = partPrefix + i;
		}
	}

	/**
	 * A zero-size entry ending in "/" becomes a directory. Every other entry is streamed into a
	 * file under targetFile and set to 0755.
	 */
	private static void unzipFilesAndFolders(File zip, File targetFile) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		ZipEntry ze;
		targetFile.mkdirs();

		while ((ze = zis.getNextEntry()) != null) {
			File file = new File(targetFile, ze.getName());
			if (ze.getSize() == 0 && ze.getName().endsWith("/")) {
				file.mkdirs();
			} else {
				FileOutputStream fos = new FileOutputStream(file);
				copy(zis, fos, 8192, -1);
				fos.close();
				chmod(file, 0755);
			}
		}

	}

	/**
	 * Copies until end of stream and returns the byte count. A negative maxBytes disables the
	 * limit. Otherwise the check runs after each write, so with maxBytes 10000 and an 8192 buffer,
	 * the second full read writes 16384 bytes and then throws.
	 */
	public static long copy(InputStream in, OutputStream out, int bufferSize, long maxBytes) throws IOException {
		byte[] buf = new byte[bufferSize];
		int amt;
		long totalSize = 0;
		while ((amt = in.read(buf, 0, bufferSize)) >= 0) {
			out.write(buf, 0, amt);
			totalSize += amt;
			if (maxBytes >= 0 && totalSize > maxBytes) {
				throw new IOException("Read too many bytes " + totalSize + " allowed " + maxBytes);
			}
		}
		return totalSize;
	}


	/**
	 * A null file, or one whose list() returns null (not a directory), is ignored.
	 */
	public static void deleteDirectoryContents(File file) {
		if (file != null) {
			String[] fileNames = file.list();
			if (fileNames != null) {
				for (int i = 0; i < fileNames.length; i++) {
					File child = new File(file, fileNames[i]);
					if (child.exists()) {
						if (child.isDirectory()) {
							deleteDirectoryContents(child);
						} else {
							child.delete();
						}
					}
				}
			}
		}
	}

	public static void appendFile(Context context, String inputFileSource,File outputFile) throws IOException {
		// Append mode is what lets successive calls from assembleZipFile concatenate the parts
		// into one file.
		FileOutputStream fo = new FileOutputStream(outputFile, true);
		InputStream fi = context.getAssets().open(inputFileSource);
		copy(fi,fo,8192,-1);
		if (fo != null) {
			fo.close();
		}
		if (fi != null) {
			fi.close();
		}
	}

	// Sets file permissions through the hidden android.os.FileUtils API via reflection
	public static int chmod(File file, int mode) throws IOException {
		try {
			Class<?> fileUtils = Class.forName("android.os.FileUtils");
			Method setPermissions = fileUtils.getMethod("setPermissions", String.class, int.class, int.class, int.class);
			return (Integer) setPermissions.invoke(null, file.getAbsolutePath(), new Integer(mode), -1, -1);
		} catch (Exception e) {
			// Any reflection failure, including a missing hidden class or method, surfaces as
			// IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Deletes the existing file and serialises the document with a default Transformer. It logs
	 * and returns false on failure, and installFromAssets ignores that result.
	 */
	public static boolean writeXML(Document doc, File filePath) {
        Source source = new DOMSource(doc);
        if ((filePath.exists())) {
        	filePath.delete();
        }
        Result result = new StreamResult(filePath);
        Transformer xformer;
        boolean fileGeneratedOK = true;
        try {
            xformer = TransformerFactory.newInstance().newTransformer();
            xformer.transform(source, result);
        } catch (Exception e) {
            Log.e(logTag, "Error writing xml to:  " + filePath.getAbsolutePath(), e);
            fileGeneratedOK = false;
        }
        return fileGeneratedOK;
    }
	
	/**
	 * Returns null on any parse or I/O error, which verifyConfigurationFileIntegrity treats as a
	 * malformed setup.xml.
	 */
	public static Document readXML(File filePath) {
        Document doc = null;
        DocumentBuilderFactory docFactory = null;
        DocumentBuilder docBuilder = null;
        try {
            docFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docFactory.newDocumentBuilder();
            doc = docBuilder.parse(filePath);
        } catch (Exception e) {
            Log.e(logTag, "Error reading xml from:  " + filePath.getAbsolutePath(), e);
         }
        return doc;
    }
}
