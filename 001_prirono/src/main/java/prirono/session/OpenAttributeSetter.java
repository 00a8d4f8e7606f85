/*
 * A deferred task that, when run, logs and then applies one open attribute name and value pair to
 * the core that StreamController.getCore returns for its owner.
 */
package prirono.session;

public class OpenAttributeSetter implements Runnable {

    final StreamController owner;

    OpenAttributeSetter(StreamController octolink, String aName, String aValue) {
        owner = octolink;
        attrName = aName;
        attrValue = aValue;
    }

    private final String attrName;
    private final String attrValue;

    @Override
    public void run() {
        StreamController.getCore(owner).logMessage("Setting open attribute "+attrName+" to "+attrValue,15,"stmplw");
        StreamController.getCore(owner).setOpenAttribute(attrName, attrValue);
    }
}
