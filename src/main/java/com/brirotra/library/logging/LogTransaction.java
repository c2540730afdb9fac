package com.brirotra.library.logging;

/**
 * Used to create transactions for logging.
 */
public abstract class LogTransaction {

	/**
	 * Add a tag or transaction name to this transaction.
	 * @param tag The name of this transaction
	 * @return This transaction
	 */
	public abstract LogTransaction tag(String tag);

	/**
	 * Add tags or transaction names to this transaction.
	 * @param tags The names of this transaction
	 * @return This transaction
	 */
	public abstract LogTransaction tags(String... tags);

	public abstract LogTransaction append(boolean isInTestMode);

	/**
	 * Add a message about what this transaction is doing.
	 * @param message The message to log.
	 * @return This transaction
	 */
	public abstract LogTransaction msg(Object message);

	/**
	 * Add a message about what this transaction is doing.
	 * @param objects The messages to log.
	 * @return This transaction
	 */
	public abstract LogTransaction msgs(Object... objects);

	public abstract LogTransaction ln();

	/**
	 * Add the current call hierarchy to this transaction for debugging
	 * @return This transaction
	 */
	public abstract LogTransaction stackTrace(int line);

	/**
	 * Add a formatted message to this transaction.
	 * @param message The message format.
	 * @param objects The message parameters.
	 * @return This transaction
	 */
	public abstract LogTransaction format(String message, Object... objects);

	public abstract LogTransaction fmtJSON(String object);

	/**
	 * Send this transaction to an output stream.
	 * @return This transaction
	 */
	public abstract LogTransaction out();

	/**
	 * Send this transaction to a file stream
	 * @param path The path of the file
	 * @return This transaction
	 */
	public abstract LogTransaction file(String path);

	/**
	 * Send this transaction to a file stream
	 * @return This transaction
	 */
	public abstract LogTransaction file();
}
