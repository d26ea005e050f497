// Stand-in for the DMS client SDK's JPISException, which no registry serves: a failed call to the
// image store, with the server's error code and message.
package ISPack.ISUtil;

public class JPISException extends Exception {
	public int m_nError;
	public String m_strMsg;

	public JPISException(int error, String msg) {
		super(error + ": " + msg);
		m_nError = error;
		m_strMsg = msg;
	}
}
