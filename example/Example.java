/*
 * Builds one transaction's context by hand and runs a short chain of jobs in it. Shared objects go
 * into Context under the null key, and a named SQL container goes under the transaction code. The
 * jobs take a log number, set two fields, create a table, insert one row from those fields, read
 * it back as Account records and log the message. The commit and the printed XML come last.
 */
package example;

import java.sql.Connection;
import java.sql.DriverManager;

import mirevel.atc.Atc;
import mirevel.atc.db.TdLogNoInfo;
import mirevel.context.Context;
import mirevel.db.dialect.Dialect;
import mirevel.engine.AppEngine;
import mirevel.engine.context.Attr;
import mirevel.engine.context.Etf;
import mirevel.engine.tags.db.Sql;
import mirevel.engine.tags.db.SqlContainer;
import mirevel.util.ResourceLocator;

// The caller's part: fill the Context, then run a few jobs through Atc.
public class Example {

	public static void main(String[] args) throws Exception {
		// INIT runs the classpath script when the in-memory database opens. Autocommit is turned
		// off next, so nothing is kept until the commit below.
		Connection c = DriverManager.getConnection("jdbc:h2:mem:example;INIT=RUNSCRIPT FROM 'classpath:td_log_no.sql'");
		c.setAutoCommit(false);
		Context.putInstance(Connection.class, null, c);
		Context.putInstance(Dialect.class, null, new Dialect());
		Context.putInstance(ResourceLocator.class, null, new ResourceLocator("."));
		Context.putInstance(TdLogNoInfo.class, null, new TdLogNoInfo());
		Context.putInstance(AppEngine.class, null, new AppEngine());
		Sql accounts = new Sql();
		accounts.setName("accounts");
		accounts.setSql("select * from account where owner = #{Owner}");
		SqlContainer sqls = new SqlContainer();
		sqls.add(accounts);
		Attr.setAttribute("code", "T001");
		// Stored under the same key as the code attribute's value, T001.
		Context.putInstance(SqlContainer.class, "T001", sqls);

		Atc.getLogNo();
		Atc.setValue("Owner", "Li Lei");
		Atc.setValue("Balance", "100");
		Atc.ExecSql(null, "create table account (owner varchar(20), balance int)");
		// With no group the root is the one record, so this inserts its Owner and Balance fields.
		Atc.InsertRecord("account", "", "", "Owner,Balance");
		Atc.QueryInGroupBySqlName("accounts", "Account", "");
		Atc.DumpEtf();
		c.commit();
		System.out.println(Etf.getRoot().asXML());
	}
}
