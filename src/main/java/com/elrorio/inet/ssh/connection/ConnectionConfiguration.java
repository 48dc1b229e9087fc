package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.util.LogLevel;
import com.elrorio.util.Preconditions;

import java.io.PrintStream;

public class ConnectionConfiguration
{
  private volatile LogLevel loggerLevel = LogLevel.OFF;
  private volatile PrintStream loggerStream = System.out;
  
  public LogLevel getLoggerLevel()
  {
    return this.loggerLevel;
  }
  
  public void setLoggerLevel(LogLevel paramLogLevel)
  {
    Preconditions.checkNotNull(paramLogLevel);
    this.loggerLevel = paramLogLevel;
  }
  
  public PrintStream getLoggerStream()
  {
    return this.loggerStream;
  }
  
  public void setLoggerStream(PrintStream paramPrintStream)
  {
    Preconditions.checkNotNull(paramPrintStream);
    this.loggerStream = paramPrintStream;
  }
  
  public SshLogger createLogger()
  {
    return new SshLogger(this.loggerLevel, this.loggerStream);
  }
}
