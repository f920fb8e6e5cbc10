/*
 * Holds a set of optional command-line settings and turns them into an argument array for a
 * file-sync tool. Callers fill the fields through the setters in any order, then call
 * getCommandOptions, which checks each field in a fixed order and appends the matching flag, plus
 * its value when it has one. A null field means the option is unset and adds nothing. Nothing is
 * validated or converted beyond turning numbers into decimal text, so values reach the tool
 * exactly as they were set.
 */
package ch.ethz.idsc.unifiedcloudstorage.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A plain mutable holder with no constructor logic, so every field starts as null and the argument
 * list starts empty until a setter is called.
 */
public class RCloneOptions {
  /**
   * Boolean fields are boxed so there are three states. Null leaves the flag out, while any
   * non-null value, including Boolean.FALSE, makes getCommandOptions emit the bare flag. The one
   * exception is noCheckCertificate.
   */
  private Boolean askPassword;
  private String backupDir;
  /**
   * Integer fields are emitted as their decimal text with no unit added, so bufferSize 16 becomes
   * the separate arguments "--buffer-size" and "16". Negative values pass through unchanged.
   */
  private Integer bufferSize;
  private Integer checkers;
  private Boolean checksum;
  /**
   * String fields are passed through verbatim as the argument after their flag. The text is not
   * parsed or checked here, so a badly formed duration or path only shows up when the tool runs.
   */
  private String config;
  private String conTimeout;
  private Boolean copyLinks;
  private String cpuProfile;
  private Boolean deleteAfter;
  private Boolean deleteBefore;
  private Boolean deleteDuring;
  private Boolean deleteExcluded;
  private Boolean dryRun;
  /**
   * Array fields carry repeatable options. Each element becomes its own flag and value pair, so a
   * two-element exclude yields the flag twice.
   */
  private String[] exclude;
  private String[] excludeFrom;
  private String[] filesFrom;
  private String[] filter;
  private String[] filterFrom;
  private Boolean ignoreChecksum;
  private Boolean ignoreExisting;
  private Boolean ignoreSize;
  private Boolean ignoreTimes;
  private String[] include;
  private String[] includeFrom;
  private String logFile;
  private String logLevel;
  private Integer lowLevelRetries;
  private Integer maxAge;
  private Integer maxDepth;
  private Integer maxSize;
  private String memProfile;
  private Integer minAge;
  private Integer minSize;
  private String modifyWindow;
  /**
   * Unlike the other Boolean fields, this one is emitted only when it equals Boolean.TRUE. Null
   * and FALSE both leave the flag out.
   */
  private Boolean noCheckCertificate;
  private Boolean noGzipEncoding;
  private Boolean noTraverse;
  private Boolean noUpdateModtime;
  private Boolean oneFileSystem;
  private Integer retries;
  private Boolean sizeOnly;
  private String statsDuration;
  private String statsUnit;
  private String suffix;
  private String timeout;
  private Boolean trackRenames;
  private Integer transfers;
  private Boolean update;

  /**
   * Returns the boxed value, which may be null. Writing "if (isAskPassword())" would auto-unbox
   * and throw NullPointerException for an unset option. That is why getCommandOptions compares
   * these getters with null instead.
   */
  public Boolean isAskPassword() {
    return askPassword;
  }

  /**
   * Passing null clears the option. Passing false does not clear it, because only null is treated
   * as unset when the arguments are built.
   */
  public void setAskPassword(Boolean askPassword) {
    this.askPassword = askPassword;
  }

  public String getBackupDir() {
    return backupDir;
  }

  public void setBackupDir(String backupDir) {
    this.backupDir = backupDir;
  }

  public Integer getBufferSize() {
    return bufferSize;
  }

  public void setBufferSize(Integer bufferSize) {
    this.bufferSize = bufferSize;
  }

  public Integer getCheckers() {
    return checkers;
  }

  public void setCheckers(Integer checkers) {
    this.checkers = checkers;
  }

  public Boolean isChecksum() {
    return checksum;
  }

  public void setChecksum(Boolean checksum) {
    this.checksum = checksum;
  }

  public String getConfig() {
    return config;
  }

  public void setConfig(String config) {
    this.config = config;
  }

  public String getConTimeout() {
    return conTimeout;
  }

  public void setConTimeout(String conTimeout) {
    this.conTimeout = conTimeout;
  }

  public Boolean isCopyLinks() {
    return copyLinks;
  }

  public void setCopyLinks(Boolean copyLinks) {
    this.copyLinks = copyLinks;
  }

  public String getCpuProfile() {
    return cpuProfile;
  }

  public void setCpuProfile(String cpuProfile) {
    this.cpuProfile = cpuProfile;
  }

  public Boolean isDeleteAfter() {
    return deleteAfter;
  }

  public void setDeleteAfter(Boolean deleteAfter) {
    this.deleteAfter = deleteAfter;
  }

  public Boolean isDeleteBefore() {
    return deleteBefore;
  }

  public void setDeleteBefore(Boolean deleteBefore) {
    this.deleteBefore = deleteBefore;
  }

  public Boolean isDeleteDuring() {
    return deleteDuring;
  }

  public void setDeleteDuring(Boolean deleteDuring) {
    this.deleteDuring = deleteDuring;
  }

  public Boolean isDeleteExcluded() {
    return deleteExcluded;
  }

  public void setDeleteExcluded(Boolean deleteExcluded) {
    this.deleteExcluded = deleteExcluded;
  }

  public Boolean isDryRun() {
    return dryRun;
  }

  public void setDryRun(Boolean dryRun) {
    this.dryRun = dryRun;
  }

  /**
   * Returns the stored array itself, not a copy, so changing its elements changes what the next
   * getCommandOptions call emits.
   */
  public String[] getExclude() {
    return exclude;
  }

  /**
   * Stores the caller's array reference as is. Later edits the caller makes to that array show up
   * in the generated arguments.
   */
  public void setExclude(String[] exclude) {
    this.exclude = exclude;
  }

  public String[] getExcludeFrom() {
    return excludeFrom;
  }

  public void setExcludeFrom(String[] excludeFrom) {
    this.excludeFrom = excludeFrom;
  }

  public String[] getFilesFrom() {
    return filesFrom;
  }

  public void setFilesFrom(String[] filesFrom) {
    this.filesFrom = filesFrom;
  }

  public String[] getFilter() {
    return filter;
  }

  public void setFilter(String[] filter) {
    this.filter = filter;
  }

  public String[] getFilterFrom() {
    return filterFrom;
  }

  public void setFilterFrom(String[] filterFrom) {
    this.filterFrom = filterFrom;
  }

  public Boolean isIgnoreChecksum() {
    return ignoreChecksum;
  }

  public void setIgnoreChecksum(Boolean ignoreChecksum) {
    this.ignoreChecksum = ignoreChecksum;
  }

  public Boolean isIgnoreExisting() {
    return ignoreExisting;
  }

  public void setIgnoreExisting(Boolean ignoreExisting) {
    this.ignoreExisting = ignoreExisting;
  }

  public Boolean isIgnoreSize() {
    return ignoreSize;
  }

  public void setIgnoreSize(Boolean ignoreSize) {
    this.ignoreSize = ignoreSize;
  }

  public Boolean isIgnoreTimes() {
    return ignoreTimes;
  }

  public void setIgnoreTimes(Boolean ignoreTimes) {
    this.ignoreTimes = ignoreTimes;
  }

  public String[] getInclude() {
    return include;
  }

  public void setInclude(String[] include) {
    this.include = include;
  }

  public String[] getIncludeFrom() {
    return includeFrom;
  }

  public void setIncludeFrom(String[] includeFrom) {
    this.includeFrom = includeFrom;
  }

  public String getLogFile() {
    return logFile;
  }

  public void setLogFile(String logFile) {
    this.logFile = logFile;
  }

  public String getLogLevel() {
    return logLevel;
  }

  public void setLogLevel(String logLevel) {
    this.logLevel = logLevel;
  }

  public Integer getLowLevelRetries() {
    return lowLevelRetries;
  }

  public void setLowLevelRetries(Integer lowLevelRetries) {
    this.lowLevelRetries = lowLevelRetries;
  }

  public Integer getMaxAge() {
    return maxAge;
  }

  public void setMaxAge(Integer maxAge) {
    this.maxAge = maxAge;
  }

  public Integer getMaxDepth() {
    return maxDepth;
  }

  public void setMaxDepth(Integer maxDepth) {
    this.maxDepth = maxDepth;
  }

  public Integer getMaxSize() {
    return maxSize;
  }

  public void setMaxSize(Integer maxSize) {
    this.maxSize = maxSize;
  }

  public String getMemProfile() {
    return memProfile;
  }

  public void setMemProfile(String memProfile) {
    this.memProfile = memProfile;
  }

  public Integer getMinAge() {
    return minAge;
  }

  public void setMinAge(Integer minAge) {
    this.minAge = minAge;
  }

  public Integer getMinSize() {
    return minSize;
  }

  public void setMinSize(Integer minSize) {
    this.minSize = minSize;
  }

  public String getModifyWindow() {
    return modifyWindow;
  }

  public void setModifyWindow(String modifyWindow) {
    this.modifyWindow = modifyWindow;
  }

  public Boolean isNoCheckCertificate() {
    return noCheckCertificate;
  }

  public void setNoCheckCertificate(Boolean noCheckCertificate) {
    this.noCheckCertificate = noCheckCertificate;
  }

  public Boolean isNoGzipEncoding() {
    return noGzipEncoding;
  }

  public void setNoGzipEncoding(Boolean noGzipEncoding) {
    this.noGzipEncoding = noGzipEncoding;
  }

  public Boolean isNoTraverse() {
    return noTraverse;
  }

  public void setNoTraverse(Boolean noTraverse) {
    this.noTraverse = noTraverse;
  }

  public Boolean isNoUpdateModtime() {
    return noUpdateModtime;
  }

  public void setNoUpdateModtime(Boolean noUpdateModtime) {
    this.noUpdateModtime = noUpdateModtime;
  }

  public Boolean isOneFileSystem() {
    return oneFileSystem;
  }

  public void setOneFileSystem(Boolean oneFileSystem) {
    this.oneFileSystem = oneFileSystem;
  }

  public Integer getRetries() {
    return retries;
  }

  public void setRetries(Integer retries) {
    this.retries = retries;
  }

  public Boolean isSizeOnly() {
    return sizeOnly;
  }

  public void setSizeOnly(Boolean sizeOnly) {
    this.sizeOnly = sizeOnly;
  }

  public String getStatsDuration() {
    return statsDuration;
  }

  public void setStatsDuration(String statsDuration) {
    this.statsDuration = statsDuration;
  }

  public String getStatsUnit() {
    return statsUnit;
  }

  public void setStatsUnit(String statsUnit) {
    this.statsUnit = statsUnit;
  }

  public String getSuffix() {
    return suffix;
  }

  public void setSuffix(String suffix) {
    this.suffix = suffix;
  }

  public String getTimeout() {
    return timeout;
  }

  public void setTimeout(String timeout) {
    this.timeout = timeout;
  }

  public Boolean isTrackRenames() {
    return trackRenames;
  }

  public void setTrackRenames(Boolean trackRenames) {
    this.trackRenames = trackRenames;
  }

  public Integer getTransfers() {
    return transfers;
  }

  public void setTransfers(Integer transfers) {
    this.transfers = transfers;
  }

  public Boolean isUpdate() {
    return update;
  }

  public void setUpdate(Boolean update) {
    this.update = update;
  }

  /**
   * Builds the argument list by adding "--name" and then the value as its own argument for each
   * non-null field, in the order of the checks below, so a value may hold spaces. An array option
   * repeats its flag for each element. For example, checkers 8 plus dryRun set gives
   * ["--checkers", "8", "--dry-run"].
   */
  public String[] getCommandOptions() {
    // Collects arguments in output order. Their position depends only on the order of the checks
    // below, never on the order in which setters were called.
    List<String> optionsCommand = new ArrayList<>();
    // A value-less flag. Its presence alone carries the setting, so the Boolean's value is not
    // read.
    if (isAskPassword() != null)
      optionsCommand.add("--ask-password");
    if (getBackupDir() != null)
      Collections.addAll(optionsCommand, "--backup-dir", getBackupDir());
    if (getBufferSize() != null)
      Collections.addAll(optionsCommand, "--buffer-size", String.valueOf(getBufferSize()));
    if (getCheckers() != null)
      Collections.addAll(optionsCommand, "--checkers", String.valueOf(getCheckers()));
    if (isChecksum() != null)
      optionsCommand.add("--checksum");
    if (getConfig() != null)
      Collections.addAll(optionsCommand, "--config", getConfig());
    if (getConTimeout() != null)
      Collections.addAll(optionsCommand, "--contimeout", getConTimeout());
    if (isCopyLinks() != null)
      optionsCommand.add("--copy-links");
    if (getCpuProfile() != null)
      Collections.addAll(optionsCommand, "--cpuprofile", getCpuProfile());
    if (isDeleteAfter() != null)
      optionsCommand.add("--delete-after");
    if (isDeleteBefore() != null)
      optionsCommand.add("--delete-before");
    if (isDeleteDuring() != null)
      optionsCommand.add("--delete-during");
    if (isDeleteExcluded() != null)
      optionsCommand.add("--delete-excluded");
    if (isDryRun() != null)
      optionsCommand.add("--dry-run");
    // An empty, non-null array passes this check but adds nothing. A null element inside the array
    // is appended as a null argument next to its flag.
    if (getExclude() != null)
      for (String value : getExclude())
        Collections.addAll(optionsCommand, "--exclude", value);
    // Each element is added as given and never opened or read here, so missing files are not
    // noticed until the tool runs.
    if (getExcludeFrom() != null)
      for (String value : getExcludeFrom())
        Collections.addAll(optionsCommand, "--exclude-from", value);
    if (getFilesFrom() != null)
      for (String value : getFilesFrom())
        Collections.addAll(optionsCommand, "--files-from", value);
    if (getFilter() != null)
      for (String value : getFilter())
        Collections.addAll(optionsCommand, "--filter", value);
    if (getFilterFrom() != null)
      for (String value : getFilterFrom())
        Collections.addAll(optionsCommand, "--filter-from", value);
    if (isIgnoreChecksum() != null)
      optionsCommand.add("--ignore-checksum");
    if (isIgnoreExisting() != null)
      optionsCommand.add("--ignore-existing");
    if (isIgnoreSize() != null)
      optionsCommand.add("--ignore-size");
    if (isIgnoreTimes() != null)
      optionsCommand.add("--ignore-times");
    if (getInclude() != null)
      for (String value : getInclude())
        Collections.addAll(optionsCommand, "--include", value);
    if (getIncludeFrom() != null)
      for (String value : getIncludeFrom())
        Collections.addAll(optionsCommand, "--include-from", value);
    if (getLogFile() != null)
      Collections.addAll(optionsCommand, "--log-file", getLogFile());
    if (getLogLevel() != null)
      Collections.addAll(optionsCommand, "--log-level", getLogLevel());
    // Same integer pattern as checkers. For example, lowLevelRetries 10 appends
    // "--low-level-retries", "10".
    if (getLowLevelRetries() != null)
      Collections.addAll(optionsCommand, "--low-level-retries", String.valueOf(getLowLevelRetries()));
    if (getMaxAge() != null)
      Collections.addAll(optionsCommand, "--max-age", String.valueOf(getMaxAge()));
    if (getMaxDepth() != null)
      Collections.addAll(optionsCommand, "--max-depth", String.valueOf(getMaxDepth()));
    if (getMaxSize() != null)
      Collections.addAll(optionsCommand, "--max-size", String.valueOf(getMaxSize()));
    if (getMemProfile() != null)
      Collections.addAll(optionsCommand, "--memprofile", getMemProfile());
    // minAge and maxAge are independent checks. Setting both emits both pairs, and no check here
    // compares them against each other.
    if (getMinAge() != null)
      Collections.addAll(optionsCommand, "--min-age", String.valueOf(getMinAge()));
    if (getMinSize() != null)
      Collections.addAll(optionsCommand, "--min-size", String.valueOf(getMinSize()));
    // modifyWindow is a String, unlike the Integer age and size fields, so it reaches the tool
    // exactly as the caller wrote it.
    if (getModifyWindow() != null)
      Collections.addAll(optionsCommand, "--modify-window", getModifyWindow());
    // certificate checks are only disabled when explicitly requested
    if (Boolean.TRUE.equals(isNoCheckCertificate()))
      optionsCommand.add("--no-check-certificate");
    // The remaining Boolean flags go back to the non-null rule. A FALSE here still emits
    // "--no-gzip-encoding".
    if (isNoGzipEncoding() != null)
      optionsCommand.add("--no-gzip-encoding");
    if (isNoTraverse() != null)
      optionsCommand.add("--no-traverse");
    if (isNoUpdateModtime() != null)
      optionsCommand.add("--no-update-modtime");
    if (isOneFileSystem() != null)
      optionsCommand.add("--one-file-system");
    // retries and lowLevelRetries are separate fields with separate flags. Setting one has no
    // effect on the other.
    if (getRetries() != null)
      Collections.addAll(optionsCommand, "--retries", String.valueOf(getRetries()));
    if (isSizeOnly() != null)
      optionsCommand.add("--size-only");
    if (getStatsDuration() != null)
      Collections.addAll(optionsCommand, "--stats-duration", getStatsDuration());
    if (getStatsUnit() != null)
      Collections.addAll(optionsCommand, "--stats-unit", getStatsUnit());
    // suffix and backupDir are emitted independently. Neither check requires the other field to be
    // set.
    if (getSuffix() != null)
      Collections.addAll(optionsCommand, "--suffix", getSuffix());
    if (getTimeout() != null)
      Collections.addAll(optionsCommand, "--timeout", getTimeout());
    if (isTrackRenames() != null)
      optionsCommand.add("--track-renames");
    if (getTransfers() != null)
      Collections.addAll(optionsCommand, "--transfers", String.valueOf(getTransfers()));
    // The last check. A fully empty options object reaches the return with an empty list. toArray
    // then builds a new array on each call, so the caller may modify the result without affecting
    // this object.
    if (isUpdate() != null)
      optionsCommand.add("--update");
    // With no option set, this returns an empty array.
    return optionsCommand.toArray(new String[0]);
  }
}
