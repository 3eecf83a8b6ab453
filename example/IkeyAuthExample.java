// The library's example: asks the ikey server at HOST whether NAME may pass with PASSWORD.
import net.renvedex.ikeyauth.IkeyAuthImpl;
import net.renvedex.ikeyauth.IkeyAuthInterfaces;

public class IkeyAuthExample {

	public static void main(String[] args) throws Exception {
		// Needs three arguments (server URL, NAME, PASSWORD); with fewer, main throws
		// ArrayIndexOutOfBoundsException.
		IkeyAuthInterfaces ikey = new IkeyAuthImpl(args[0], 5000, 5000);
		System.out.println("ikeyAuth: " + ikey.ikeyAuth(0, args[1], args[2], ""));
		System.out.println("ikeyTokenVerifyTime: " + ikey.ikeyTokenVerifyTime("", 0, args[1], "", args[2]));
	}
}
