package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.util.LogLevel;
import com.elrorio.util.Preconditions;

import java.io.PrintStream;

/**
 * Holds mutable logging settings, which default to OFF and System.out, and builds SshLogger
 * instances from them. The fields are volatile, so a setter called on one thread is seen by
 * others.
 */
public class ConnectionConfiguration
{
  private volatile LogLevel loggerLevel = LogLevel.OFF;
  private volatile PrintStream loggerStream = System.out;
  
  public LogLevel getLoggerLevel()
  {
    return this.loggerLevel;
  }
  
  public void setLoggerLevel(LogLevel level)
  {
    Preconditions.checkNotNull(level);
    this.loggerLevel = level;
  }
  
  public PrintStream getLoggerStream()
  {
    return this.loggerStream;
  }
  
  public void setLoggerStream(PrintStream stream)
  {
    Preconditions.checkNotNull(stream);
    this.loggerStream = stream;
  }
  
  public SshLogger createLogger()
  {
    // Each logger gets the level and stream that are current at this call.
    return new SshLogger(this.loggerLevel, this.loggerStream);
  }
}
