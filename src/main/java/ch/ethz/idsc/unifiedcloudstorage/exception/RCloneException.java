package ch.ethz.idsc.unifiedcloudstorage.exception;

/**
 * indicates an error in the use of rclone
 */
public class RCloneException extends Exception {
}
