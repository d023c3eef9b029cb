/*
 * An empty interface, held in BaseModel as a transient field.
 */
package torrolix.com.httb.torrolix.controller;

public interface AppController {

}
