// Stand-in for the DMS client SDK's JPISIsIndex, which no registry serves: where the image store
// put an image.
package ISPack.ISUtil;

public class JPISIsIndex {
	public int m_nDocIndex;
	public short m_sVolumeId;
}
