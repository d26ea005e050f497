// Stand-in for the image library's FileLoadDescriptor, which no registry serves: loads an image
// file as the "fileload" operation does.
package javax.media.jai.operator;

import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public class FileLoadDescriptor {

	public static RenderedOp create(String fileName, Object param, Object checkFileLocally, Object hints) {
		return JAI.create("fileload", fileName);
	}
}
