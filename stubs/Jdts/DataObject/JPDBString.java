// Stand-in for the DMS client SDK's JPDBString, which no registry serves: a string the client only
// hands over empty.
package Jdts.DataObject;

public class JPDBString {
}
