/*
 * A deferred task that, when run, logs and then applies one octolink option name and value pair to
 * the core that StreamController.getCore returns for its owner.
 */
package prirono.session;

public class OctolinkOptionSetter implements Runnable {

    final StreamController owner;

    OctolinkOptionSetter(StreamController octolink, String aName, String aValue) {
        owner = octolink;
        optionName = aName;
        optionValue = aValue;
    }

    private final String optionName;
    private final String optionValue;

    @Override
    public void run() {
        StreamController.getCore(owner).logMessage("Setting octolink option "+optionName+" to "+optionValue,15,"stmplw");
        StreamController.getCore(owner).setOctolinkOption(optionName, optionValue);
    }
}
