// Stand-in for asia.sonix.android.orm.AbatisException of the Abatis ORM library, which no registry
// serves. Unchecked: the callers catch it around calls that declare nothing.
package asia.sonix.android.orm;

public class AbatisException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AbatisException(String message) {
		super(message);
	}

	public AbatisException(String message, Throwable cause) {
		super(message, cause);
	}
}
