package ch.ethz.idsc.unifiedcloudstorage.impl;

import java.util.Arrays;

/**
 * Mutable holder for rclone command-line options. Every field starts as null, which means the
 * option is left out of the command. Any setter also accepts null to unset an option again.
 */
public class RCloneOptions {
  /**
   * Boolean fields act as switches by presence. getCommandOptions adds the flag whenever the field
   * is non-null. The one exception is the certificate flag, which also needs the value to be true.
   */
  private Boolean askPassword;
  private String backupDir;
  private Integer bufferSize;
  private Integer checkers;
  private Boolean checksum;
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
   * Array options are stored and handed out as the same array instance. Changing the array after
   * setting it therefore changes the command built later.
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
  /**
   * This field is the one emitted as the --update flag.
   */
  private Boolean upadate;

  /**
   * Returns null when the option was never set. Unboxing that result straight into a boolean would
   * throw a NullPointerException.
   */
  public Boolean isAskPassword() {
    return askPassword;
  }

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

  public String[] getExclude() {
    return exclude;
  }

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

  public Boolean isUpadate() {
    return upadate;
  }

  public void setUpadate(Boolean upadate) {
    this.upadate = upadate;
  }

  /**
   * Builds the argument list by appending " --name value" for each non-null field, in the order of
   * the checks below, and then splitting on single spaces. For example, checkers 8 plus dryRun set
   * gives " --checkers 8 --dry-run", which becomes ["--checkers", "8", "--dry-run"].
   */
  public String[] getCommandOptions() {
    // Every appended piece starts with a space. So once any option is set, the string begins with
    // a space.
    String optionsCommand = "";
    if (isAskPassword() != null)
      optionsCommand += " --ask-password";
    if (getBackupDir() != null)
      optionsCommand += " --backup-dir " + getBackupDir();
    // Numeric options are written as bare decimal numbers, with no unit suffix added here.
    if (getBufferSize() != null)
      optionsCommand += " --buffer-size " + getBufferSize();
    if (getCheckers() != null)
      optionsCommand += " --checkers " + getCheckers();
    if (isChecksum() != null)
      optionsCommand += " --checksum";
    if (getConfig() != null)
      optionsCommand += " --config " + getConfig();
    // Time-like options such as contimeout, modify-window, stats-duration and timeout are passed
    // as strings unchanged. Any unit must already be part of the value.
    if (getConTimeout() != null)
      optionsCommand += " --contimeout " + getConTimeout();
    if (isCopyLinks() != null)
      optionsCommand += " --copy-links";
    if (getCpuProfile() != null)
      optionsCommand += " --cpuprofile " + getCpuProfile();
    if (isDeleteAfter() != null)
      optionsCommand += " --delete-after";
    if (isDeleteBefore() != null)
      optionsCommand += " --delete-before";
    if (isDeleteDuring() != null)
      optionsCommand += " --delete-during";
    if (isDeleteExcluded() != null)
      optionsCommand += " --delete-excluded";
    if (isDryRun() != null)
      optionsCommand += " --dry-run";
    if (getExclude() != null)
      optionsCommand += " --exclude " + Arrays.toString(getExclude());
    if (getExcludeFrom() != null)
      optionsCommand += " --exclude-from " + Arrays.toString(getExcludeFrom());
    if (getFilesFrom() != null)
      optionsCommand += " --files-from " + Arrays.toString(getFilesFrom());
    if (getFilter() != null)
      optionsCommand += " --filter " + Arrays.toString(getFilter());
    if (getFilterFrom() != null)
      optionsCommand += " --filter-from " + Arrays.toString(getFilterFrom());
    if (isIgnoreChecksum() != null)
      optionsCommand += " --ignore-checksum";
    if (isIgnoreExisting() != null)
      optionsCommand += " --ignore-existing";
    if (isIgnoreSize() != null)
      optionsCommand += " --ignore-size";
    if (isIgnoreTimes() != null)
      optionsCommand += " --ignore-times";
    if (getInclude() != null)
      optionsCommand += " --include " + Arrays.toString(getInclude());
    if (getIncludeFrom() != null)
      optionsCommand += " --include-from " + Arrays.toString(getIncludeFrom());
    if (getLogFile() != null)
      optionsCommand += " --log-file " + getLogFile();
    if (getLogLevel() != null)
      optionsCommand += " --log-level " + getLogLevel();
    if (getLowLevelRetries() != null)
      optionsCommand += " --low-level-retries " + getLowLevelRetries();
    if (getMaxAge() != null)
      optionsCommand += " --max-age " + getMaxAge();
    if (getMaxDepth() != null)
      optionsCommand += " --max-depth " + getMaxDepth();
    if (getMaxSize() != null)
      optionsCommand += " --max-size " + getMaxSize();
    if (getMemProfile() != null)
      optionsCommand += " --memprofile " + getMemProfile();
    if (getMinAge() != null)
      optionsCommand += " --min-age " + getMinAge();
    if (getMinSize() != null)
      optionsCommand += " --min-size " + getMinSize();
    if (getModifyWindow() != null)
      optionsCommand += " --modify-window " + getModifyWindow();
    // certificate checks are only disabled when explicitly requested
    if (Boolean.TRUE.equals(isNoCheckCertificate()))
      optionsCommand += " --no-check-certificate";
    if (isNoGzipEncoding() != null)
      optionsCommand += " --no-gzip-encoding";
    if (isNoTraverse() != null)
      optionsCommand += " --no-traverse";
    if (isNoUpdateModtime() != null)
      optionsCommand += " --no-update-modtime";
    if (isOneFileSystem() != null)
      optionsCommand += " --one-file-system";
    if (getRetries() != null)
      optionsCommand += " --retries " + getRetries();
    if (isSizeOnly() != null)
      optionsCommand += " --size-only";
    if (getStatsDuration() != null)
      optionsCommand += " --stats-duration " + getStatsDuration();
    if (getStatsUnit() != null)
      optionsCommand += " --stats-unit " + getStatsUnit();
    if (getSuffix() != null)
      optionsCommand += " --suffix " + getSuffix();
    if (getTimeout() != null)
      optionsCommand += " --timeout " + getTimeout();
    if (isTrackRenames() != null)
      optionsCommand += " --track-renames";
    if (getTransfers() != null)
      optionsCommand += " --transfers " + getTransfers();
    if (isUpadate() != null)
      optionsCommand += " --update";
    // Drops the leading space. Without this, the split would produce an empty first token ahead of
    // the first flag.
    if (optionsCommand.length() > 0)
      optionsCommand = optionsCommand.substring(1);
    // With no option set, the string stays empty. In that case this returns a one-element array
    // holding an empty string, not an empty array.
    return optionsCommand.split(" ");
  }
}
