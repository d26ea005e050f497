// Stand-in for the DMS server's DatabaseTransactionServer, which no registry serves: its log.
package com.garlevel.omni.jts.srvr;

import org.apache.log4j.Logger;

public class DatabaseTransactionServer {
	public static Logger xmlLog = Logger.getLogger("xmlLog");
}
