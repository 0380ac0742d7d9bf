/*
 * An empty class with no fields, constructors or methods declared.
 */
package ibase.webitm.ejb;

public class ActionHandlerEJB {
}
