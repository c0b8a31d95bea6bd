package com.nx.assist.lua;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.luaj.vm2.LuaTable;

import java.sql.Connection;

/**
 * SQL.* as Lua calls them: arguments on the Lua stack of the LuaNative stand-in, results pushed back,
 * against MariaDB on this machine (system properties test.mysql.host/port/db/user/password).
 */
public class SQLTest {
    static final String HOST = System.getProperty("test.mysql.host", "127.0.0.1");
    static final int PORT = Integer.parseInt(System.getProperty("test.mysql.port", "33306"));
    static final String DB = System.getProperty("test.mysql.db", "testdb");
    static final String USER = System.getProperty("test.mysql.user", "tester");
    static final String PWD = System.getProperty("test.mysql.password", "testpw");

    /**
     * One Lua state per test instance; each call below runs on a new thread of it.
     */
    private final long state = new LuaState().state;

    /** A fresh Lua stack holding the call's arguments. */
    private long call(Object... args) {
        // A new thread starts with an empty stack, so after a call -1, -2 and -3 name that call's
        // own results.
        long L = LuaNative.newthread(state);
        for (Object a : args) {
            if (a == null) LuaNative.pushNil(L);
            else if (a instanceof String) LuaNative.pushString(L, (String) a);
            else if (a instanceof Integer) LuaNative.pushInteger(L, (Integer) a);
            else LuaNative.pushJavaObject(L, a);
        }
        return L;
    }

    private Connection connect() {
        long L = call(HOST, PORT, DB, USER, PWD);
        // connect pushes two values: the Connection, or nil, at -2 and a message at -1, which is
        // "OK" on success.
        assertEquals(2, SQL.connect(L));
        assertEquals("OK", LuaNative.toString(L, -1));
        return (Connection) LuaNative.toJavaObject(L, -2);
    }

    @After
    public void tearDown() {
        // clear closes the connections opened through connect, as the end of connectExecAndQuery
        // shows, so none stay open for the next test.
        SQL.clear();
    }

    @Test
    public void connectExecAndQuery() throws Exception {
        Connection conn = connect();
        long L = call(conn, "DROP TABLE IF EXISTS sqltest");
        assertEquals(2, SQL.execSQL(L));
        // An empty message marks success.
        assertEquals("", LuaNative.toString(L, -1));
        SQL.execSQL(call(conn, "CREATE TABLE sqltest (id INT, name VARCHAR(20))"));
        SQL.execSQL(call(conn, "INSERT INTO sqltest VALUES (1,'a'),(2,'b')"));

        L = call(conn, "SELECT id, name FROM sqltest ORDER BY id");
        // Three results: success flag at -3, message at -2 and a rows table at -1, numbered from 1
        // and keyed by column name.
        assertEquals(3, SQL.execSQLWithResult(L));
        assertEquals(Boolean.TRUE, LuaNative.toJavaObject(L, -3));
        assertEquals("", LuaNative.toString(L, -2));
        LuaTable rows = (LuaTable) LuaNative.toJavaObject(L, -1);
        assertEquals(2, rows.length());
        assertEquals("1", rows.get(1).get("id").tojstring());
        assertEquals("b", rows.get(2).get("name").tojstring());

        // a query through execSQL answers only whether it gave a result set
        L = call(conn, "SELECT 1");
        // Through execSQL a query pushes only the flag and the message, no rows.
        assertEquals(2, SQL.execSQL(L));
        assertEquals(Boolean.TRUE, LuaNative.toJavaObject(L, -2));

        L = call(conn, "SELEC nothing");
        // A failed statement pushes two values only, so the flag sits at -2 here, not -3.
        assertEquals(2, SQL.execSQLWithResult(L));
        assertEquals(Boolean.FALSE, LuaNative.toJavaObject(L, -2));
        assertTrue(LuaNative.toString(L, -1).contains("SQL"));

        // disconnect pushes no values.
        assertEquals(0, SQL.disconnect(call(conn)));
        assertTrue(conn.isClosed());
        Connection a = connect();
        Connection b = connect();
        assertEquals(0, SQL.clear());
        assertTrue(a.isClosed() && b.isClosed());
    }

    @Test
    public void wrongArgumentsAreReported() {
        // The digit in the message differs by which check failed: too few arguments, a user that
        // is not a string, a password that is not a string.
        long L = call(HOST, PORT);
        assertEquals(2, SQL.connect(L));
        assertNull(LuaNative.toJavaObject(L, -2));
        assertEquals("参数错误1", LuaNative.toString(L, -1));

        L = call(HOST, PORT, DB, new Object());
        SQL.connect(L);
        assertEquals("参数错误2", LuaNative.toString(L, -1));

        L = call(HOST, PORT, DB, USER, new Object());
        SQL.connect(L);
        assertEquals("参数错误3", LuaNative.toString(L, -1));

        L = call(HOST, PORT, DB, USER, "wrong");
        assertEquals(2, SQL.connect(L));
        assertNull(LuaNative.toJavaObject(L, -2));
        // A refused login comes back as the driver's message, with nil for the connection.
        assertTrue(LuaNative.toString(L, -1).contains("Access denied"));

        // A first argument that is not a Connection answers false with the format message.
        L = call("not a connection", "SELECT 1");
        assertEquals(2, SQL.execSQL(L));
        assertEquals(Boolean.FALSE, LuaNative.toJavaObject(L, -2));
        assertEquals("参数格式错误", LuaNative.toString(L, -1));
        L = call(new Object());
        SQL.execSQLWithResult(L);
        assertEquals("参数格式错误", LuaNative.toString(L, -1));
    }
}
