/*
 * File jobs: whole-file copy, append, delete and checks, chunk- and line-wise reading and writing
 * through named handles, a value from an XML file, a directory listing, and FTP transfers.
 * OpenFile stores a reader or writer in Context under the handle name. WriteFile, ReadFile, the
 * line readers and CloseFile fetch it by that name, so OpenFile comes first and CloseFile last.
 * Read results go into message fields, and end of input returns 1. Each FTP job opens its own
 * session, logs in, transfers in binary mode and disconnects.
 */
package mirevel.atc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.tags.action.Para;
import mirevel.util.ResourceLocator;

class TdFile {

	static int CatFile(String SrcFil, String ObjFil) throws IOException {
		// The whole source is read into memory and appended to the target, which is created if
		// absent.
		Files.write(Paths.get(ObjFil), Files.readAllBytes(Paths.get(SrcFil)), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		return 0;
	}

	static int CopyFile(String SrcFil, String ObjFil) throws IOException {
		Files.copy(Paths.get(SrcFil), Paths.get(ObjFil), StandardCopyOption.REPLACE_EXISTING);
		return 0;
	}

	static int DeleteFile(String FilNam) throws IOException {
		return Files.deleteIfExists(Paths.get(FilNam)) ? 0 : 1;
	}

	static int IsExistFile(String FilNam) {
		// True for directories too; IsValidFile is the stricter check.
		return new File(FilNam).exists() ? 0 : 1;
	}

	static int IsValidFile(String FilNam) {
		File f = new File(FilNam);
		// Needs a regular, readable file with at least one byte.
		return f.isFile() && f.canRead() && f.length() > 0 ? 0 : 1;
	}

	static int OpenFile(String FileName, String Mode, String objectName) throws IOException {
		Path p = Paths.get(FileName);
		Closeable handle;
		// "w" creates or truncates the file and "a" creates or appends. A mode other than these
		// and "r" throws before anything is stored.
		if (Mode.equals("r"))
			handle = Files.newBufferedReader(p);
		else if (Mode.equals("w"))
			handle = Files.newBufferedWriter(p);
		else if (Mode.equals("a"))
			handle = Files.newBufferedWriter(p, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		else
			throw new IllegalArgumentException("Mode " + Mode);
		Context.putInstance(Closeable.class, objectName, handle);
		return 0;
	}

	static int WriteFile(Para[] args) throws IOException {
		// args[0] names the handle, which must have been opened with "w" or "a"; a reader under
		// that name fails the cast.
		BufferedWriter w = (BufferedWriter) Context.getInstance(Closeable.class, args[0].getValue());
		for (int i = 1; i < args.length; i++) {
			w.write(args[i].getValue());
			w.newLine();
		}
		// Flushing on every call puts the lines into the file even before CloseFile.
		w.flush();
		return 0;
	}

	private static BufferedReader reader(String ObjectName) {
		return (BufferedReader) Context.getInstance(Closeable.class, ObjectName);
	}

	static int ReadFile(String FieldName, String ObjectName, String ReadLen) throws IOException {
		char[] buf = new char[Integer.parseInt(ReadLen)];
		// One read may return fewer characters than ReadLen, and -1 marks end of input. With
		// ReadLen 0 the read returns 0 and the field is set to an empty string.
		int n = reader(ObjectName).read(buf);
		if (n < 0)
			return 1;
		Etf.setChildValue(FieldName, new String(buf, 0, n));
		return 0;
	}

	static int GetFileLine(String FieldName, String ObjectName) throws IOException {
		String line = reader(ObjectName).readLine();
		if (line == null)
			return 1;
		Etf.setChildValue(FieldName, line);
		return 0;
	}

	// The next line's name=value pairs, split on |, into the message.
	static int GetFileLineAndParse(String FieldName, String ObjectName, String MaxLen) throws IOException {
		String line = reader(ObjectName).readLine();
		if (line == null)
			return 1;
		// An overlong line is still consumed, so the next call reads the line after it.
		if (line.length() > Integer.parseInt(MaxLen))
			return -1;
		for (String pair : line.split("\\|")) {
			// Split at the first =, so "B=x=y" sets B to "x=y". A pair with no = or an empty name,
			// such as "C" or "=z", is skipped.
			int i = pair.indexOf('=');
			if (i > 0)
				Etf.setChildValue(pair.substring(0, i), pair.substring(i + 1));
		}
		// The whole line is also kept when a field name is given.
		if (!FieldName.isEmpty())
			Etf.setChildValue(FieldName, line);
		return 0;
	}

	static int CloseFile(String ObjectName) throws IOException {
		// The entry is cleared so a later use of the name finds nothing instead of a closed
		// stream.
		Context.getInstance(Closeable.class, ObjectName).close();
		Context.putInstance(Closeable.class, ObjectName, null);
		return 0;
	}

	static int ReadXmlConfig(String FilNam, String name, String NodeName, String AttrName, ResourceLocator r) throws DocumentException {
		// The file is found relative to the locator's home directory, and NodeName is an XPath
		// over the whole document.
		Node n = new SAXReader().read(r.locate(FilNam)).selectSingleNode(NodeName);
		if (n == null)
			return 1;
		// With an attribute name the node must be an element.
		Etf.setChildValue(name, AttrName.isEmpty() ? n.getText() : ((Element) n).attributeValue(AttrName));
		return 0;
	}

	static int GetFileFromDir(String Directory, String FieldName, String Separator) throws IOException {
		try (Stream<Path> files = Files.list(Paths.get(Directory))) {
			// Only regular files, sorted by name: with a.txt and b.txt and separator "," the field
			// gets "a.txt,b.txt". An empty directory returns 1.
			String names = files.filter(Files::isRegularFile).map(p -> p.getFileName().toString()).sorted()
					.collect(Collectors.joining(Separator));
			if (names.isEmpty())
				return 1;
			Etf.setChildValue(FieldName, names);
			return 0;
		}
	}

	private static FTPClient login(String IpAdr, String UsrNam, String UsrPwd, String port) throws IOException {
		FTPClient ftp = new FTPClient();
		// An empty port falls back to the standard FTP port.
		ftp.connect(IpAdr, port.isEmpty() ? FTP.DEFAULT_PORT : Integer.parseInt(port));
		ftp.enterLocalPassiveMode();
		// Binary type keeps file bytes unchanged in transit. If login or the type change fails,
		// the reply text is read before disconnecting so it can go into the exception.
		if (ftp.login(UsrNam, UsrPwd) && ftp.setFileType(FTP.BINARY_FILE_TYPE))
			return ftp;
		String reply = ftp.getReplyString();
		ftp.disconnect();
		throw new IOException("FTP refused: " + reply);
	}

	private static int done(FTPClient ftp, boolean ok) throws IOException {
		// A failed transfer throws with the server's reply. Logout happens only after success, and
		// callers disconnect either way.
		if (!ok)
			throw new IOException("FTP transfer failed: " + ftp.getReplyString());
		ftp.logout();
		return 0;
	}

	static int FtpPut(String IpAdr, String UsrNam, String UsrPwd, String ObjDir, String ObjFil, String LclDir, String LclFil, String port) throws IOException {
		FTPClient ftp = login(IpAdr, UsrNam, UsrPwd, port);
		try (InputStream in = Files.newInputStream(Paths.get(LclDir, LclFil))) {
			return done(ftp, ftp.storeFile(ObjDir + "/" + ObjFil, in));
		} finally {
			ftp.disconnect();
		}
	}

	static int FtpGet(String IpAdr, String UsrNam, String UsrPwd, String ObjDir, String ObjFil, String LclDir, String LclFil, String port) throws IOException {
		FTPClient ftp = login(IpAdr, UsrNam, UsrPwd, port);
		// The local file is created or truncated before the transfer starts, so a failed download
		// leaves it behind.
		try (OutputStream out = Files.newOutputStream(Paths.get(LclDir, LclFil))) {
			return done(ftp, ftp.retrieveFile(ObjDir + "/" + ObjFil, out));
		} finally {
			ftp.disconnect();
		}
	}
}
