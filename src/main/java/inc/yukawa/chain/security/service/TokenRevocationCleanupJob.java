/*
 * Runs the revocation cleanup on a schedule and logs how many records it removed.
 */
package inc.yukawa.chain.security.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;

public class TokenRevocationCleanupJob {

  private static final Logger LOG = LoggerFactory.getLogger(TokenRevocationCleanupJob.class);

  private final RevocationAspect revocations;

  public TokenRevocationCleanupJob(RevocationAspect revocations) {
    this.revocations = revocations;
  }

  /**
   * A fixed delay is measured from the end of one run to the start of the next, with a default of
   * one hour; the method runs only when scheduling is enabled in the context.
   */
  @Scheduled(fixedDelayString = "${chain.security.revocation.cleanupDelay:PT1H}")
  public void cleanup() {
    // block() makes each run synchronous, so the next delay starts only after the deletions have
    // finished.
    LOG.info("Deleted {} expired token revocations", revocations.cleanup().block());
  }
}
