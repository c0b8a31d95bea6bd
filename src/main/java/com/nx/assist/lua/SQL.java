/*
 * Database functions called from Lua. Each takes a native Lua state handle, reads its arguments
 * from the Lua stack through LuaNative, pushes results back and returns how many values it pushed.
 * connect opens a MySQL connection over JDBC and gives the Connection to the script as an object.
 * execSQL and execSQLWithResult run statements on that connection, and disconnect and clear close
 * connections. Connections opened here are tracked in cache, so disconnect closes only connections
 * it knows and clear can close them all.
 */
package com.nx.assist.lua;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;

public class SQL {
    /**
     * Works as a set of open connections; the Integer value is only a marker.
     */
    private static Map<Connection, Integer> cache = new Hashtable<>();

    /**
     * Close errors are ignored so that one failing connection does not stop the others. Returns 0
     * because nothing is pushed to Lua.
     */
    public static int clear() {
        synchronized (cache){
            for(Map.Entry<Connection, Integer> item : cache.entrySet()){
                try{
                    item.getKey().close();
                } catch (Exception e){

                }
            }
            cache.clear();
        }
        return 0;
    }

    /**
     * Expects host, port and database, then an optional user name and password. The results are
     * either the connection plus "OK" or nil plus the error text, including a missing driver class
     * or a failed login.
     */
    public static int connect(long l) {
        try{
            int param = LuaNative.getTop(l);
            if(param<3 || !LuaNative.isString(l, 1) || !LuaNative.isNumber(l, 2) || !LuaNative.isString(l, 3)){
                LuaNative.pushNil(l);
                LuaNative.pushString(l,"参数错误1");
                return 2;
            }

            String host = LuaNative.toString(l, 1);
            Double port = LuaNative.toNumber(l, 2);
            String db = LuaNative.toString(l, 3);
            String username = null;
            String pwd = null;
            if(param > 3){
                if(!LuaNative.isString(l, 4)){
                    LuaNative.pushNil(l);
                    LuaNative.pushString(l,"参数错误2");
                    return 2;
                }else{
                    username = LuaNative.toString(l, 4);
                }

                if(param > 4){
                    if(!LuaNative.isString(l, 5)){
                        LuaNative.pushNil(l);
                        LuaNative.pushString(l,"参数错误3");
                        return 2;
                    }
                }
                pwd = LuaNative.toString(l, 5);
            }

            int iPort = port.intValue();

            // JDBC 驱动名及数据库 URL
            Class.forName("com.mysql.jdbc.Driver");
            String JDBC_URL = String.format("jdbc:mysql://%s:%d/%s",host,iPort,db);
            Connection conn = DriverManager.getConnection(JDBC_URL, username, pwd);
            cache.put(conn, 1);

            LuaNative.pushJavaObject(l, conn);

            LuaNative.pushString(l, "OK");

            return 2;
        } catch(Exception e){
            LuaNative.pushNil(l);
            LuaNative.pushString(l, e.toString());
            return 2;
        }
    }

    /**
     * Reads the connection from the top of the stack and ignores anything that is not a tracked
     * Connection. Always returns 0, even when closing fails.
     */
    public static int disconnect(long l) {
        try{
            int param = LuaNative.getTop(l);
            if(param<1)
                return 0;

            Object conn = LuaNative.toJavaObject(l, -1);
            if(conn==null)
                return 0;

            if(!(conn instanceof Connection))
                return 0;

            // Lookup, removal and close run under the same lock as clear, so the two cannot close
            // the same connection at the same time.
            synchronized (cache) {
                Object item = cache.get(conn);
                if (item == null)
                    return 0;

                cache.remove(conn);
                //关闭数据库链接
                ((Connection) conn).close();
            }
        } catch(Exception e){
            //不作处理
        }

        return 0;
    }

    /**
     * Pushes only the success flag and a message, never rows.
     */
    public static int execSQL(long l) {
        return SQL.execSQLImp(l, false);
    }

    /**
     * Needs the Connection at slot 1 and the SQL text at slot 2. Otherwise it pushes false and an
     * error message.
     */
    private static int execSQLImp(long l, boolean getResult) {
        if(LuaNative.getTop(l)<2){
            LuaNative.pushBoolean(l,false);
            LuaNative.pushString(l,"参数格式错误");
            return 2;
        }
        String sql = "";
        boolean bSql = false;
        boolean bConnect = false;

        if(LuaNative.isString(l,2)) {
            sql = LuaNative.toString(l, 2);
            bSql = true;
        }
        Connection conn = null;
        if(bSql){
            try {
                if(LuaNative.isObject(l,1)){
                    Object obj = LuaNative.toJavaObject(l,1);
                    if(obj instanceof Connection) {
                        conn = (Connection) obj;
                            bConnect = (conn != null);
                    }
                }
            }catch (Exception e){

            }
        }
        if(!bConnect){
            LuaNative.pushBoolean(l,false);
            LuaNative.pushString(l,"参数格式错误");
            return 2;
        }

        Statement stmt = null;
        try{
            stmt = conn.createStatement();
            boolean result = stmt.execute(sql);
            // Statement.execute is true only when the first result is a set of rows. An UPDATE or
            // INSERT therefore reports false with an empty message even when it succeeds.
            if(result && getResult){
                ResultSet rs = stmt.getResultSet();
                if(rs != null) {
                    LuaNative.pushBoolean(l, true);
                    LuaNative.pushString(l, "");

                    // Builds an array of rows numbered from 1, where each row maps column name to
                    // string value: SELECT id, name gives {{id="1", name="a"}, ...}. The stack
                    // then holds true, the empty text and the table, so 3 results are returned.
                    LuaNative.newtable(l);
                    int i = 1;
                    while (rs.next()) {
                        LuaNative.pushInteger(l, i++);
                        LuaNative.newtable(l);
                        ResultSetMetaData rsmd = rs.getMetaData();
                        int count = rsmd.getColumnCount();
                        for (int k = 1; k <= count; k++) {
                            String col = rsmd.getColumnName(k);
                            String text = rs.getString(col);
                            LuaNative.pushString(l, col);
                            LuaNative.pushString(l, text);
                            // The stack holds row table, column name and value here, so index -3
                            // stores the value in the row.
                            LuaNative.setTable(l, -3);
                        }

                        // The stack now holds outer table, row number and row table, so the row is
                        // stored under its number.
                        LuaNative.setTable(l, -3);
                    }
                    return 3;
                }
            }
            LuaNative.pushBoolean(l,result);
            LuaNative.pushString(l,"");
            return 2;
        }
        catch (Exception e){
            LuaNative.pushBoolean(l,false);
            LuaNative.pushString(l, e.toString());
            return 2;
        } finally {
            // Closing the statement also closes its result set, whether the statement succeeded or
            // failed.
            if(stmt != null){
                try{
                    stmt.close();
                } catch(Exception e){
                    //不作处理
                }
            }
        }
    }

    public static int execSQLWithResult(long l) {
        return SQL.execSQLImp(l, true);
    }

    public static int init() {
        return 0;
    }
}
