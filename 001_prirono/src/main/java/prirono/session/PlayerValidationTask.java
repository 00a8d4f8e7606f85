package prirono.session;

public class PlayerValidationTask implements Runnable{
	final PlayerController owner;
	private final String validationMethod;
	private final String validationSecret;

	@Override
	public void run() {
		// Runs later on the player of the given controller and passes the method and secret to it
		// unchanged.
		PlayerController.getPlayer(owner).log("Setting player validation method and secret. ", 15, "stmplw");
		PlayerController.getPlayer(owner).setValidation(validationMethod, validationSecret);
	}

	PlayerValidationTask(final PlayerController controller, final String method, final String secret){
		this.owner = controller;
		this.validationMethod = method;
		this.validationSecret = secret;
	}
}
