/*
 * Plain implementation: version always answers 1, and hello puts "Hello " before the name.
 */
package app;

public class GreeterBean implements Greeter {
  public int version() {
    return 1;
  }

  public String hello(String name) {
    return "Hello " + name;
  }
}
