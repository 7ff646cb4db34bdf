/*
 * Empty public task type; TaskImpl supplies the completion state.
 */
package app.tasks;

public abstract class Task<TResult> {
}
