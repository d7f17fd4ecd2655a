package com.solraria.kaas.core.repository.entity;

/**
 * A named encoded command. Both fields stay null until set.
 */
public class EcuCommand {

  private String name;

  private String encodedCommand;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getEncodedCommand() {
    return encodedCommand;
  }

  public void setEncodedCommand(String encodedCommand) {
    this.encodedCommand = encodedCommand;
  }
}
