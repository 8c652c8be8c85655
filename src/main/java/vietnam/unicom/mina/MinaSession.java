/*
 * Static state shared by the socket clients and handlers: a server address override and a
 * connected flag.
 */
package vietnam.unicom.mina;

public class MinaSession {
	/**
	 * 成员变量：通过mina启用的服务器地址
	 */
	public static String serverIP;
	public static boolean mSessionIsConn = false;
}
