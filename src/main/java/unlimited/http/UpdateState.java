package unlimited.http;

/**
 * The state of an update of the applet. UDownloadHTTP holds one and reads nothing of it.
 */
class UpdateState {
}
