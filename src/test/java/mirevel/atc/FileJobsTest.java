package mirevel.atc;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.dom4j.Element;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import mirevel.context.Context;
import mirevel.engine.context.Etf;
import mirevel.engine.tags.action.Para;
import mirevel.util.ResourceLocator;

public class FileJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private String dir;

	@Before
	public void newMessage() {
		Context.putInstance(Element.class, null, null);
		dir = tmp.getRoot().getPath() + "/";
	}

	private void write(String name, String text) throws Exception {
		Files.writeString(new File(dir + name).toPath(), text);
	}

	private String read(String name) throws Exception {
		return Files.readString(new File(dir + name).toPath());
	}

	@Test
	public void catCopyDeleteAndCheckFiles() throws Exception {
		write("a", "x");
		write("empty", "");
		assertEquals(0, Atc.CatFile(dir + "a", dir + "b"));
		assertEquals(0, Atc.CatFile(dir + "a", dir + "b"));
		assertEquals("xx", read("b"));
		assertEquals(0, Atc.CopyFile(dir + "a", dir + "b"));
		assertEquals("x", read("b"));
		assertEquals(0, Atc.IsValidFile(dir + "b"));
		assertEquals(1, Atc.IsValidFile(dir + "empty"));
		assertEquals(0, Atc.DeleteFile(dir + "b"));
		assertEquals(1, Atc.DeleteFile(dir + "b"));
		assertEquals(1, Atc.IsExistFile(dir + "b"));
		assertEquals(0, Atc.IsExistFile(dir + "a"));
	}

	@Test
	public void writeThenReadThroughHandles() throws Exception {
		assertEquals(0, Atc.OpenFile(dir + "f", "w", "out"));
		assertEquals(0, Atc.WriteFile("out", "line1", "A=1|B=2"));
		assertEquals(0, Atc.CloseFile("out"));
		Atc.OpenFile(dir + "f", "a", "out");
		Para[] args = { new Para(), new Para() };
		args[0].setValue("out");
		args[1].setValue("abcdef");
		assertEquals(0, Atc.WriteFile(args));
		Atc.CloseFile("out");
		assertEquals(0, Atc.OpenFile(dir + "f", "r", "in"));
		assertEquals(0, Atc.GetFileLine("Line", "in"));
		assertEquals("line1", Etf.getChildValue("Line"));
		assertEquals(0, Atc.GetFileLineAndParse("in", "20"));
		assertEquals("2", Etf.getChildValue("B"));
		assertEquals(0, Atc.ReadFile("Part", "in", "3"));
		assertEquals("abc", Etf.getChildValue("Part"));
		assertEquals(-1, Atc.GetFileLineAndParse("in", "2"));
		assertEquals(1, Atc.GetFileLine("Line", "in"));
		assertEquals(0, Atc.CloseFile("in"));
	}

	@Test
	public void readXmlConfigThroughTheLocator() throws Exception {
		write("conf.xml", "<conf><db url=\"jdbc:x\">main</db></conf>");
		Context.putInstance(ResourceLocator.class, null, new ResourceLocator(dir));
		assertEquals(0, Atc.ReadXmlConfig("conf.xml", "Url", "/conf/db", "url"));
		assertEquals("jdbc:x", Etf.getChildValue("Url"));
		assertEquals(0, Atc.ReadXmlConfig("conf.xml", "Db", "/conf/db", ""));
		assertEquals("main", Etf.getChildValue("Db"));
		assertEquals(1, Atc.ReadXmlConfig("conf.xml", "Db", "/conf/none", ""));
	}

	@Test
	public void getFileFromDirListsFilesSorted() throws Exception {
		assertEquals(1, Atc.GetFileFromDir(dir, "Files", ","));
		write("b", "1");
		write("a", "1");
		tmp.newFolder("sub");
		assertEquals(0, Atc.GetFileFromDir(dir, "Files", ","));
		assertEquals("a,b", Etf.getChildValue("Files"));
	}

	@Test
	public void ftpPutThenGet() throws Exception {
		FakeFtpServer ftp = new FakeFtpServer();
		ftp.setServerControlPort(0);
		ftp.addUserAccount(new UserAccount("u", "p", "/"));
		ftp.setFileSystem(new UnixFakeFileSystem());
		ftp.getFileSystem().add(new DirectoryEntry("/in"));
		ftp.start();
		String port = String.valueOf(ftp.getServerControlPort());
		write("a", "payload\r\n\u0000");
		assertEquals(0, Atc.FtpPut("127.0.0.1", "u", "p", "/in", "r", dir, "a", port));
		assertEquals(0, Atc.FtpGet("127.0.0.1", "u", "p", "/in", "r", dir, "b", port));
		assertEquals("payload\r\n\u0000", read("b"));
		assertEquals(-1, Atc.FtpGet("127.0.0.1", "u", "bad", "/in", "r", dir, "c", port));
		ftp.stop();
	}
}
