/*
 * Signs each file named on the command line, using the pool found for its extension and the
 * signature action, and prints the first line of each written signature. Each signed source and
 * its .sha256 file are collected in that order. The list is then packed for target pdf and copied
 * to package.zip, and the zip's entry names are printed. The pool holder is disposed at the end.
 */
package example;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ralleza.convert.pool.ConvertAction;
import ralleza.convert.pool.ConvertorPoolHolder;
import ralleza.convert.pool.PoolNotFoundException;
import ralleza.office.PackerFactory;
import ralleza.util.IOUtils;

/**
 * Signs each file named on the command line through the plug-ins, then packs the sources and
 * their signatures into package.zip beside the first file.
 */
public class Main {
	public static void main(String[] args) throws Exception {
		List<File> files = new ArrayList<File>();
		for (String name : args) {
			File src = new File(name);
			File dst = new File(name + ".sha256");
			try {
				// The type is the text after the last dot, or the whole name when there is no dot,
				// since lastIndexOf then gives -1 and substring(0) follows; "notes.txt" gives
				// "txt".
				if (ConvertorPoolHolder.convert(name.substring(name.lastIndexOf('.') + 1), ConvertAction.signature, src, dst, null)) {
					System.out.println(name + ": signature " + new Scanner(dst).nextLine());
					files.add(src);
					files.add(dst);
				} else {
					System.out.println(name + ": failed");
				}
			} catch (PoolNotFoundException e) {
				// A type with no pool is reported, and the loop goes on to the next name.
				System.out.println(name + ": " + e.getMessage());
			}
		}

		// True puts the file contents into the zip. The packer tests expect null for an empty
		// list, so files.get(0) below is reached only when at least one file was signed.
		InputStream zip = PackerFactory.getInstance().packCommon(files, true, "pdf");
		if (zip != null) {
			File pkg = new File(files.get(0).getAbsoluteFile().getParentFile(), "package.zip");
			FileOutputStream out = new FileOutputStream(pkg);
			IOUtils.copy(zip, out);
			out.close();
			zip.close();
			System.out.println(pkg + ":");
			ZipFile zf = new ZipFile(pkg);
			for (Enumeration<? extends ZipEntry> en = zf.entries(); en.hasMoreElements();)
				System.out.println("  " + en.nextElement().getName());
			zf.close();
		}
		ConvertorPoolHolder.dispose();
	}
}
