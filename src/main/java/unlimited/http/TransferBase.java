package unlimited.http;

import java.util.Observable;

/**
 * Base of a transfer that its observers follow: the applet and its progress dialog.
 */
class TransferBase extends Observable {
}
