/*
 * Static facade of "atomic functions" that business scripts call by name. Most methods log their
 * arguments, pass them to a helper (TdETFAtc, TdFile, TdDBAtc, TdLock, TdShellOpration and
 * others), log the int result, and turn a caught exception into -1. Database methods also call
 * checkRollBack, which rethrows instead of returning -1 while the context flag stored under
 * RollbackKey is true. tx sets that flag around a Runnable and rolls back on an SQL root cause.
 * Methods ending in BySqlName fetch SQL text through getSql; their plain counterparts first pass
 * the raw text through TdDbAtcUtilForJAVA.buildSql.
 */
package mirevel.atc;

import com.google.common.base.Throwables;

import java.sql.SQLException;
import java.util.concurrent.TimeoutException;

import org.dom4j.DocumentException;

import mirevel.atc.db.TdLogNoInfo;
import mirevel.context.Context;
import mirevel.db.dialect.Dialect;
import mirevel.engine.AppEngine;
import mirevel.engine.CallService;
import mirevel.engine.context.Attr;
import mirevel.engine.context.Etf;
import mirevel.engine.context.Log;
import mirevel.engine.context.Msg;
import mirevel.engine.tags.action.Para;
import mirevel.engine.tags.db.SqlContainer;
import mirevel.util.ResourceLocator;
import mirevel.web.atc.TdPagingQuery;

/**
 * 封装所有业务逻辑调用
 */
public class Atc {

	public static String version = "201401021042";
	
	/**
	 * Only TimeoutException is caught and mapped to -1; any unchecked exception from CallService
	 * propagates to the caller.
	 */
	public static int callService(String app, String service,String TimOut) {
		try {
			Log.info("执行 Do func=[callService]  app=[%s];service=[%s];TimOut=[%s]", app,service,TimOut);
			int ret = CallService.callService(app, service,TimOut);
			Log.info("执行callService 返回 :%s", ret );
			return ret;
		} catch (TimeoutException e) {
			Log.error(e, "执行CallService原子函数失败");
			return -1;
		}
	}
	
	
	
	public static int CallThirdOther(String code, String app, String channel) {
		try {
			// The AppEngine is taken from the shared Context on each call and handed to CallThird,
			// so it must be registered before this runs.
			AppEngine appEngine = Context.getInstance(AppEngine.class);
			Log.info("执行 Do func=[CallThirdOther]  code=[%s];app=[%s];channel=[%s]", code,app,channel);

			int ret = CallThird.CallThirdOther(code, app, channel, appEngine);
			Log.info("执行 CallThirdOther 返回:[%s]", ret );

			return ret;
		} catch (Exception e) {
			Log.error(e, "执行CallThirdOther原子函数失败");
			return -1;
		}
	}
	
	public static int CallThirds(String code,String app ,String channel){
		try {
			// Same shape as CallThirdOther: the context AppEngine is passed through, and any
			// exception, including a missing engine, becomes -1.
			AppEngine appEngine = Context.getInstance(AppEngine.class);
			Log.info("执行 Do func=[CallThirds]  code=[%s];app=[%s];channel=[%s]", code,app,channel);
			int ret = CallThird.CallThirds(code, app, channel, appEngine);
			Log.info("执行 CallThirds 返回 :[%s]", ret );
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行CallThirds原子函数失败");
			return -1;
		}
	}

	public static int IsExistNode(String ...args) {
		// Each string is wrapped in its own Para whose value is that string, preserving order.
		// This happens before the try, so a failure here is not converted to -1.
		Para[] paras = new Para[args.length];
		for(int i = 0;i<args.length;i++)
		{
			Para p = new Para();
			p.setValue(args[i]);
			paras[i] = p;
		}
		try {
			Log.info("执行 Do func=[IsExistNode]");
			// Logging goes through the Para objects, so what appears depends on Para's string form
			// rather than the raw strings.
			for(int i = 0;i<paras.length;i++)
			Log.info("paras[%s]=[%s]", i,paras[i]);
			int ret = TdETFAtc.IsExistNode(paras);
			Log.info("IsExistNode 返回:%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e, "执行IsExistNode原子函数失败");
			return -1;
		}		
	}

	public static int getValue(String SourName,String DestName) {
		try {
			Log.info("执行 Do func=[getValue] SourName=[%s];DestName=[%s]",SourName,DestName);
			int ret = TdETFAtc.getValue(SourName,DestName);
			Log.info("getValue 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行getValue原子函数失败");
			return -1;
		}
	}
	
	public static int setValue(String FldNam,String value) {
		try {
			Log.info("执行 Do func=[setValue] FldNam=[%s];value=[%s]",FldNam,value);
			int ret = TdETFAtc.setValue(FldNam,value);
			Log.info("setValue 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行setValue原子函数失败");
			return -1;
		}
	}

	public static int DumpEtf() {
		try {
			Log.info("执行 Do func=[DumpEtf]");
			int ret = TdETFAtc.DumpEtf();
			Log.info("DumpEtf 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行DumpEtf原子函数失败");
			return -1;
		}
	}
	
	/**
	 * Rejects an empty code or message with -1 and leaves the ETF unchanged. A null argument
	 * throws inside the try and also yields -1.
	 */
	public static int error(String code,String msg){
		try {
			Log.info("执行 Do func=[error] code=[%s];msg=[%s]",code,msg);
			if (code.equals("") || msg.equals("")) {
				Log.info("error 返回：-1");
				return -1;
			}else {
				// The three fields are written one after another; if a later write throws, the
				// earlier ones stay set even though -1 is returned.
				Etf.setChildValue("MsgType", "E");
				Etf.setChildValue("RspCod", code);
				Etf.setChildValue("RspMsg", msg);
				Log.info("error 返回：0");
				return 0;
			}
		} catch (Exception e) {
			Log.error(e,"执行error失败");
			return -1;
		}
	}
	
	public static int CatFile(String SrcFil,String ObjFil){
		try {
			Log.info("执行Do func=[CatFile] SrcFil=[%s];ObjFil=[%s]",SrcFil,ObjFil);
			int ret = TdFile.CatFile(SrcFil,ObjFil);
			Log.info("CatFile 返回:%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行CatFile原子函数失败");
			return -1;
		}
	}
	

	public static int CopyFile(String SrcFil,String ObjFil){
		try {
			Log.info("执行Do func=[CopyFile] SrcFil=[%s];ObjFil=[%s]",SrcFil,ObjFil);
			int ret = TdFile.CopyFile(SrcFil,ObjFil);
			Log.info("CopyFile 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行CopyFile原子函数失败");
			return -1;
		}
	}
	

	public static int DeleteFile(String FilNam){
		try {
			Log.info("执行Do func=[DeleteFile] FilNam=[%s]",FilNam);
			int ret = TdFile.DeleteFile(FilNam);
			Log.info("DeleteFile 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行DeleteFile原子函数失败");
			return -1;
		}
	}

	public static int IsExistFile(String FilNam){
		try {
			Log.info("执行Do func=[IsExistFile] FilNam=[%s]",FilNam);
			int ret = TdFile.IsExistFile(FilNam);
			Log.info("IsExistFile 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行IsExistFile原子函数失败");
			return -1;
		}
	}

	public static int IsValidFile(String FilNam) {
		try {
			Log.info("执行Do func=[IsValidFile] FilNam=[%s]",FilNam);

			int ret = TdFile.IsValidFile(FilNam);
			Log.info("IsValidFile 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行IsValidFile原子函数失败");
			return -1;
		}
	}
	
	/**
	 * Unlike the String overload, the caller builds the Para array, and the Para objects
	 * themselves are logged.
	 */
	public static int WriteFile(Para[] args){
		try {
			Log.info("执行 Do func=[WriteFile]");
			for(int i = 0;i<args.length;i++)
			Log.info("args[%s]=[%s]", i,args[i]);
			int ret = TdFile.WriteFile(args);
			Log.info("WriteFile 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行WriteFile原子函数失败");
			return -1;
		}
	}
	
	/**
	 * Strings are wrapped into Para exactly as in IsExistNode, but the log prints the original
	 * strings, not the wrappers.
	 */
	public static int WriteFile(String ...args){
		Para[] paras = new Para[args.length];
		for(int i = 0;i<args.length;i++)
		{
			Para p = new Para();
			p.setValue(args[i]);
			paras[i] = p;
		}
		try {
			Log.info("执行 Do func=[WriteFile]");
			for(int i = 0;i<args.length;i++)
			Log.info("args[%s]=[%s]", i,args[i]);
			int ret = TdFile.WriteFile(paras);
			Log.info("WriteFile 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行WriteFile原子函数失败");
			return -1;
		}
	}


	
	/**
	 * Arguments are wrapped one Para per string and handed to TdShellOpration.SystemAndWait; the
	 * int result is returned unchanged.
	 */
	public static int SystemAndWait(String ...args) {
		Para[] paras = new Para[args.length];
		for(int i = 0;i<args.length;i++)
		{
			Para p = new Para();
			p.setValue(args[i]);
			paras[i] = p;
		}
		try {
			Log.info("执行Do func=[SystemAndWait]");
			for(int i = 0;i<args.length;i++)
			Log.info("args[%s]=[%s]", i,args[i]);		
			int ret = TdShellOpration.SystemAndWait(paras);
			Log.info("SystemAndWait 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行SystemAndWait原子函数失败");
			return -1;
		}
	}

	/**
	 * Although declared to throw Exception, the body catches every Exception and returns -1. Only
	 * a failure while building the Para array, before the try, can escape.
	 */
	public static int System(String ...args) throws Exception {
		Para[] paras = new Para[args.length];
		for(int i = 0;i<args.length;i++)
		{
			Para p = new Para();
			p.setValue(args[i]);
			paras[i] = p;
		}
		try {
			Log.info("执行Do func=[System]");
			for(int i = 0;i<args.length;i++)
			Log.info("args[%s]=[%s]", i,args[i]);
			int ret = TdShellOpration.System(paras);
			Log.info("System 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行System原子函数失败");
			return -1;
		}
	}
	
	public static int OpenFile(String FileName ,String Mode ,String objectName){
		try {
			Log.info("执行Do func=[OpenFile] FileName=[%s];Mode=[%s];objectName=[%s]",FileName,Mode,objectName);
			int ret = TdFile.OpenFile(FileName,Mode,objectName);
			Log.info("OpenFile 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行OpenFile原子函数失败");
			return -1;
		}
	}
	
	/**
	 * ReadLen is passed on as the caller's string; any parsing happens in TdFile, and a parse
	 * failure surfacing as an exception becomes -1.
	 */
	public static int ReadFile(String FieldName ,String ObjectName ,String ReadLen){
		try {
			Log.info("执行Do func=[ReadFile] FieldName=[%s];ObjectName=[%s];ReadLen=[%s]",FieldName,ObjectName,ReadLen);
			int ret = TdFile.ReadFile(FieldName,ObjectName,ReadLen);
			Log.info("ReadFile 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行ReadFile原子函数失败");
			return -1;
		}
	}
	
	public static int GetFileLine(String FieldName ,String ObjectName){
		try {
			Log.info("执行Do func=[GetFileLine] FieldName=[%s];ObjectName=[%s]",FieldName,ObjectName);
			int ret = TdFile.GetFileLine(FieldName,ObjectName);
			Log.info("GetFileLine 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行GetFileLine原子函数失败");
			return -1;
		}
	}
	
	public static int GetFileLineAndParse(String ObjectName,String MaxLen){
		try {
			Log.info("执行Do func=[GetFileLineAndParse] ObjectName=[%s];MaxLen=[%s]",ObjectName,MaxLen);
			int ret = TdFile.GetFileLineAndParse("",ObjectName,MaxLen);
			Log.info("GetFileLineAndParse 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行GetFileLineAndParse原子函数失败");
			return -1;
		}
	}
	
	public static int CloseFile(String ObjectName){
		try {
			Log.info("执行Do func=[CloseFile] ObjectName=[%s]",ObjectName);
			int ret = TdFile.CloseFile(ObjectName);
			Log.info("CloseFile 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行CloseFile原子函数失败");
			return -1;
		}
	}
	
	/**
	 * A ResourceLocator from the shared Context is passed along so TdFile can resolve FilNam.
	 */
	public static int ReadXmlConfig(String FilNam,String name,String NodeName,String AttrName){
		try {
			Log.info("执行Do func=[ReadXmlConfig] FilNam=[%s];name=[%s];NodeName=[%s];AttrName=[%s]",FilNam,name,NodeName,AttrName);
			ResourceLocator r = Context.getInstance(ResourceLocator.class);
			int ret = TdFile.ReadXmlConfig(FilNam,name,NodeName,AttrName,r);
			Log.info("ReadXmlConfig 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行ReadXmlConfig原子函数失败");
			return -1;
		}
	}
	
	public static int GetFileFromDir(String Directory,String FieldName,String Separator) {
		try {
			Log.info("执行Do func=[GetFileFromDir] Directory=[%s];FieldName=[%s];Separator=[%s]",Directory,FieldName,Separator);
			int ret = TdFile.GetFileFromDir(Directory,FieldName,Separator);
			Log.info("GetFileFromDir 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行GetFileFromDir原子函数失败");
			return -1;
		}
	}
	
	public static int FtpPut(String IpAdr,String UsrNam,String UsrPwd,String ObjDir,String ObjFil,String LclDir,String LclFil,String port){
		try {
			// The password is replaced by asterisks in the log, and the port is not logged, though
			// both reach TdFile.FtpPut.
			Log.info("执行Do func=[FtpPut] IpAdr=[%s];UsrNam=[%s];UsrPwd=[******];ObjDir=[%s];ObjFil=[%s];LclDir=[%s];LclFil=[%s]",IpAdr,UsrNam,ObjDir,ObjFil,LclDir,LclFil);
			int ret = TdFile.FtpPut(IpAdr,UsrNam,UsrPwd,ObjDir,ObjFil,LclDir,LclFil,port);
			Log.info("FtpPut 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行FtpPut原子函数失败");
			return -1;
		}
	}
	
	public static int FtpGet(String IpAdr,String UsrNam,String UsrPwd,String ObjDir,String ObjFil,String LclDir,String LclFil,String port){
		try {
			// Logging mirrors FtpPut: the password is masked, and the port is passed to
			// TdFile.FtpGet but not logged.
			Log.info("执行Do func=[FtpGet] IpAdr=[%s];UsrNam=[%s];UsrPwd=[******];objDir=[%s];ObjFil=[%s];LclDir=[%s];LclFil=[%s]",IpAdr,UsrNam,ObjDir,ObjFil,LclDir,LclFil);
			int ret = TdFile.FtpGet(IpAdr,UsrNam,UsrPwd,ObjDir,ObjFil,LclDir,LclFil,port);
			Log.info("FtpGet 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行FtpGet原子函数失败");
			return -1;
		}
	}
	
	
	/**
	 * As in ExecSql, the catch calls checkRollBack, so inside tx a failure rolls back. The SQL text
	 * is looked up by name and is not logged.
	 */
	public static int ExecSqlBySqlName(String db, String name) {
		try {
			// getSql runs inside the try, so a failed SQL lookup is handled like a failed
			// execution: -1 normally, or a rethrow under tx.
			int ret = TdDBAtc.ExecSql(db, getSql(name));
			Log.info("ExecSql 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行ExecSql原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	public static int ExecSql(String db, String sqlcmd) {
		try {
			// buildSql runs before logging so the log shows the processed statement. Because it
			// sits inside the try, its failures also map to -1 or a rethrow.
			String sqls = TdDbAtcUtilForJAVA.buildSql(sqlcmd);
			Log.info("执行Do func=[ExecSql] db=[%s];sqlcmd=[%s]", db, sqls);
			int ret = TdDBAtc.ExecSql(db, sqls);
			Log.info("ExecSql 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行ExecSql原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	/**
	 * InsertRecord calls checkRollBack, so inside tx an insert failure propagates and can trigger
	 * the rollback.
	 */
	public static int InsertRecord(String TblNam,String GrpNam,String Ignore,String FldLst) {
		try {
			Log.info("执行Do func=[InsertRecord] TblNam=[%s];GrpNam=[%s];Ignore=[%s];FldLst=[%s]",TblNam,GrpNam,Ignore,FldLst);
			int ret = TdDBAtc.InsertRecord(TblNam,GrpNam,Ignore,FldLst);
			Log.info("InsertRecord 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行InsertRecord原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	/**
	 * Writes the flag into the shared Context under the RollbackKey marker; checkRollBack and tx
	 * read it back from there.
	 */
	private static void autoRollBackOnException(boolean rollback) {
		Context.putInstance(Boolean.class, RollbackKey.class, rollback);
	}
	
	/**
	 * When the flag is null or false this returns normally and the caller returns -1. When it is
	 * true, a RuntimeException is rethrown as is and a checked one is wrapped. For example, an
	 * SQLException becomes new RuntimeException(e), which keeps the SQLException as root cause for
	 * tx.
	 */
	private static void checkRollBack(Exception e) {
		Boolean rollback = Context.getInstance(Boolean.class, RollbackKey.class);
		if (rollback != null && rollback)
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;	
			else	throw new RuntimeException(e);			
	}	

	/**
	 * Only SQLException is caught. An unchecked exception, such as one from the getSql lookup,
	 * propagates to the caller instead of becoming -1.
	 */
	public static int ReadRecordBySqlName(String sqlName){
		try {
			Log.info("执行Do func=[ReadRecord]");
			int ret = TdDBAtc.ReadRecord(getSql(sqlName));
			Log.info("ReadRecord 返回：%s",ret);
			return ret;
		} catch (SQLException e) {
			Log.error(e, "执行ReadRecord原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}

	public static int ReadRecord(String sql){
		try {
			// buildSql sits inside the try, but the only catch is SQLException, so unchecked
			// exceptions from either step propagate.
			String sqls = TdDbAtcUtilForJAVA.buildSql(sql);
			Log.info("执行Do func=[ReadRecord] sql=[%s]", sqls);
			int ret = TdDBAtc.ReadRecord(sqls);
			Log.info("ReadRecord 返回：%s", ret);
			return ret;
		} catch (SQLException e) {
			Log.error(e, "执行ReadRecord原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	/**
	 * Like ExecSql, the statement is built before logging and execution; RecordName and RecNum are
	 * passed unchanged to TdDBAtc.QueryInGroup.
	 */
	public static int QueryInGroup(String SqlCmd,String RecordName,String RecNum) {
		try {
			String sqls = TdDbAtcUtilForJAVA.buildSql(SqlCmd);

			Log.info("执行 Do func=[QueryInGroup] SqlCmd=[%s];RecordName=[%s];RecNum=[%s]", sqls, RecordName, RecNum);
			int ret = TdDBAtc.QueryInGroup(sqls, RecordName, RecNum);
			Log.info("QueryInGroup 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e, "执行QueryInGroup原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	/**
	 * The looked-up SQL is not logged, only the record name and count.
	 */
	public static int QueryInGroupBySqlName(String sqlName, String RecordName, String RecNum) {
		try {
			Log.info("执行 Do func=[QueryInGroup] RecordName=[%s];RecNum=[%s]", RecordName, RecNum);
			int ret = TdDBAtc.QueryInGroup(getSql(sqlName), RecordName, RecNum);
			Log.info("QueryInGroup 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e, "执行QueryInGroup原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	/**
	 * tx calls this with a null db. A failure here still goes through checkRollBack, so inside tx
	 * an SQLException from the rollback itself escapes as a RuntimeException.
	 */
	public static int rollBackWork(String db) {
		try {
			Log.info("执行Do func=[rollBackWork] db=[%s]",db);
			int ret = TdDBAtc.rollBackWork(db);
			Log.info("rollBackWork 返回：%s",ret);
			return ret;
		} catch (SQLException e) {
			Log.error(e,"执行rollBackWork原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	/**
	 * The lock methods never call checkRollBack, so inside tx a lock failure still returns -1
	 * rather than aborting the block.
	 */
	public static int Lock(String RecKey ,String TimOut ,String AutoUnlock){
		try {
			Log.info("执行Do func=[Lock] RecKey=[%s];TimeOut=[%s];AutoUnlock=[%s]",RecKey,TimOut,AutoUnlock);
			int ret = TdLock.Lock(RecKey,TimOut,AutoUnlock);
			Log.info("Lock 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行Lock原子函数失败");
			return -1;
		}
	}
	public static int Unlock(String recKey) {
		try {
			Log.info("执行Do func=[Unlock] recKey=[%s]",recKey);
			int ret = TdLock.Unlock(recKey);
			Log.info("Unlock 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行Unlock原子函数失败");
			return -1;
		}
	}
	
	/**
	 * Unlike its neighbours this is an instance method, so it needs an Atc object; it delegates to
	 * TdLock.tryLock.
	 */
	public int Trylock(String recKey){
		try {
			Log.info("执行Do func=[Trylock] recKey=[%s]",recKey);
			int ret = TdLock.tryLock(recKey);
			Log.info("Trylock 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行Trylock原子函数失败");
			return -1;
		}
	}
	
	/**
	 * The statement goes through buildSql before TdMultiQuery receives it with the record key and
	 * page size.
	 */
	public static int MultiQuery(String SqlCmd,String RecKey,String RecNumPerPage) {
		try {
			String sqls = TdDbAtcUtilForJAVA.buildSql(SqlCmd);

			Log.info("执行Do func=[MultiQuery] SqlCmd=[%s];RecKey=[%s];RecNumPerPage=[%s]",sqls,RecKey,RecNumPerPage);
			int ret = TdMultiQuery.MultiQuery(sqls,RecKey,RecNumPerPage);
			Log.info("MultiQuery 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行MultiQuery原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	/**
	 * No checkRollBack is called here, so inside tx a sequence failure returns -1 instead of
	 * triggering the rollback.
	 */
	public static int GetSeqNo(String keyNam,String KeyVal,String SeqNam,String tblName,String len,String circledString,String colName) {
		try {
			Log.info("执行Do func=[GetSeqNo] keyNam=[%s];KeyVal=[%s];SeqNam=[%s];tblName=[%s];len=[%s];circleString=[%s];colName=[%s]",
					keyNam,KeyVal,SeqNam,tblName,len,circledString,colName);
			int ret = TdSequence.GetSeqNo(keyNam,KeyVal,SeqNam,tblName,len,circledString,colName);
			Log.info("GetSeqNo 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行GetSeqNo原子函数失败");
			return -1;
		}
	}
	
	/**
	 * SleepTime stays a string; Tdatom.Sleep interprets it, and any exception becomes -1.
	 */
	public static int Sleep(String SleepTime) {
		try {
			Log.info("执行Do func=[Sleep] SleepTime=[%s]",SleepTime);
			int ret = Tdatom.Sleep(SleepTime);
			Log.info("Sleep 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行Sleep原子函数失败");
			return -1;
		}
	}
	
	/**
	 * Only DocumentException is caught; the first argument to Tdatom.GetXmlNodeValue is always
	 * null from this entry point.
	 */
	public static int GetXmlNodeValue(String txncodPath, String source) {
		try {
			Log.info("执行Do func=[GetXmlNodeValue] txncodPath=[%s];source=[%s]",txncodPath,source);
			int ret = Tdatom.GetXmlNodeValue(null,txncodPath,source);
			Log.info("GetXmlNodeValue 返回：%s",ret);
			return ret;
		} catch (DocumentException e) {
			Log.error(e,"执行GetXmlNodeValue原子函数失败");
			return -1;
		}		
	}
	
	/**
	 * The SqlContainer is looked up in the Context by the current "code" attribute, so SQL names
	 * resolve per transaction code. The result of getSql(name) is unwrapped with get().
	 */
	public static String getSql(String name) {
		SqlContainer sqlcontainer = Context.getInstance(SqlContainer.class, Attr.getAttribute("code"));
		return sqlcontainer.getSql(name).get();
	}
	
	/**
	 * The context Dialect is passed with the looked-up SQL so the paging helper receives both.
	 * Paging arguments stay strings.
	 */
	public static int PagedQueryBySqlName(String PageNum, String NumPerPag, String RecNumName, String sqlName) {
		try {
			Log.info("执行Do func=[PagedQuery] PageNum=[%s];NumPerPag=[%s];RecNumName=[%s];sqlName=[%s];",
					PageNum, NumPerPag, RecNumName, sqlName);
			Dialect d = Context.getInstance(Dialect.class);
			int ret = TdPagingQuery.PagedQuery(PageNum, NumPerPag, RecNumName, getSql(sqlName), d);
			Log.info("PagedQuery 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e, "执行PagedQuery原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	/**
	 * Same as PagedQueryBySqlName, except the SQL is built by buildSql from the caller's text and
	 * logged.
	 */
	public static int PagedQuery(String PageNum, String NumPerPag, String RecNumName, String sql) {
		try {
			String sqls = TdDbAtcUtilForJAVA.buildSql(sql);
			Log.info("执行Do func=[PagedQuery] PageNum=[%s];NumPerPag=[%s];RecNumName=[%s];sql=[%s];", 
					PageNum, NumPerPag, RecNumName, sqls);
			Dialect d = Context.getInstance(Dialect.class);
			int ret = TdPagingQuery.PagedQuery(PageNum, NumPerPag, RecNumName, sqls, d);
			Log.info("PagedQuery 返回：%s", ret);
			return ret;
		} catch (Exception e) {
			Log.error(e, "执行PagedQuery原子函数失败");
			checkRollBack(e);
			return -1;
		}
	}
	
	/**
	 * Marker type used only as the Context key for the rollback flag; being private, no other
	 * class can name it.
	 */
	private static class RollbackKey {};
	
	/**
	 * Runs r with the rollback flag set, so database atomic functions inside throw instead of
	 * returning -1. A RuntimeException whose root cause is an SQLException is logged with the
	 * message id, rolled back through rollBackWork(null), and swallowed. Any other
	 * RuntimeException is rethrown. For example, an ExecSql failure inside r is wrapped by
	 * checkRollBack, reaches here, and triggers the rollback.
	 */
	public static void tx(
			Runnable r) {
		// The previous flag is saved so nested tx calls work: an inner block restores true, and
		// the outermost restores the earlier value, or false when none was set.
		Boolean rollback = Context.getInstance(Boolean.class, RollbackKey.class);
		autoRollBackOnException(true);
		try {
			r.run();
		} catch (RuntimeException e) {
			if (Throwables.getRootCause(e) instanceof SQLException) {
				Log.error("[%s] 交易执行SQL出错，回滚当前数据库事务!", Msg.getMessageId());
				rollBackWork(null);
			} else
				throw e;
		} finally {
			// finally restores the flag even when the rollback or a rethrow exits early, so later
			// calls outside tx go back to returning -1.
			autoRollBackOnException(rollback == null ? false : rollback);
		}
	}
	/**
	 * The node name is not logged, only the call; TdETFAtc.DeleteNode returns the result.
	 */
	public static int DeleteNode(String NodeName){
		try {
			Log.info("执行 Do func=[DeleteNode]");
			int ret = TdETFAtc.DeleteNode(NodeName);
			Log.info("DeleteNode 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行DeleteNode原子函数失败");
			return -1;
		}		
	}
	
	public static int DeleteGroup(String GroupName){
		try {
			Log.info("执行 Do func=[DeleteGroup]");
			int ret = TdETFAtc.DeleteGroup(GroupName);
			Log.info("DeleteGroup 返回：%s",ret);
			return ret;
		} catch (Exception e) {
			Log.error(e,"执行DeleteGroup原子函数失败");
			return -1;
		}
	}
	
	/**
	 * Shorthand for requesting a single log number.
	 */
	public static int getLogNo() {
		return getLogNo(1);
	}
	/**
	 * A number string is obtained from the context TdLogNoInfo, stored in the ETF field LogNo, and
	 * 0 is returned. Only SQLException maps to -1; other exceptions propagate.
	 */
	public static int getLogNo(int num) {
		try {
			String logNo = Context.getInstance(TdLogNoInfo.class).getLogNo(num);
			Etf.setChildValue("LogNo", logNo);
			Log.info("getLogNo ==> LogNo=[%s]", logNo);
		} catch(SQLException e) {
			Log.error(e, "getLogNo出错");
			return -1;
		}
		return 0;
	}
	
	
}
