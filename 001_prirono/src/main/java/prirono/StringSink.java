package prirono;

//Consumes a string. 
public interface StringSink {
	
	/**
	 * Takes a string.
	 */
	void accept(String str);

}
