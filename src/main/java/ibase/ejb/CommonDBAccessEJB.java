/*
 * An empty class that declares no fields, constructors or methods.
 */
package ibase.ejb;

public class CommonDBAccessEJB {
}
