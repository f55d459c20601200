/* Stand-in for the maker's zenvizo.server.deploy.ConfigProperty: the members Superviser calls, nothing more. */
package zenvizo.server.deploy;

/** A named, typed value (a saved user filter); a public bean, so XMLEncoder can write it. */
public class ConfigProperty {
  private String configPropertyName;
  private Object configPropertyValue;
  private String configPropertyType;

  public String getConfigPropertyName() {
    return configPropertyName;
  }

  public void setConfigPropertyName(String configPropertyName) {
    this.configPropertyName = configPropertyName;
  }

  public Object getConfigPropertyValue() {
    return configPropertyValue;
  }

  public void setConfigPropertyValue(Object configPropertyValue) {
    this.configPropertyValue = configPropertyValue;
  }

  /** The class name of the value, e.g. "java.lang.String". */
  public String getConfigPropertyType() {
    return configPropertyType;
  }

  public void setConfigPropertyType(String configPropertyType) {
    this.configPropertyType = configPropertyType;
  }
}
