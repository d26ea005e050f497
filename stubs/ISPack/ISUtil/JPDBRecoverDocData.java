// Stand-in for the DMS client SDK's JPDBRecoverDocData, which no registry serves: recovery data of
// an added document, which the client only hands over empty.
package ISPack.ISUtil;

public class JPDBRecoverDocData {
}
