/*
 * An empty Serializable class with no fields or methods of its own.
 */
package ibase.scheduler.utility;

public class ScheduleModel implements java.io.Serializable {
}
