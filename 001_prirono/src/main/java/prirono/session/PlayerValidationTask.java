/*
 * Runnable that passes a validation method and secret to the controller's core, logging before the
 * setting is applied.
 */
package prirono.session;

public class PlayerValidationTask implements Runnable{
	final StreamController owner;
	private final String validationMethod;
	private final String validationSecret;

	@Override
	public void run() {
		StreamController.getCore(owner).logMessage("Setting player validation method and secret. ", 15, "stmplw");
		StreamController.getCore(owner).setValidation(validationMethod, validationSecret);
	}

	/**
	 * Method and secret are kept as given until run passes them on.
	 */
	PlayerValidationTask(final StreamController controller, final String method, final String secret){
		this.owner = controller;
		this.validationMethod = method;
		this.validationSecret = secret;
	}
}
