/*
 * Resolves every host pending on a DnsLookup in one blocking pass. Each result array is stored in
 * the lookup's waiters map under its host name.
 */
package prirono;

import java.net.UnknownHostException;

import prirono.collections.KeyIterator;

public class DnsLookupOperation extends BlockingOp
{

  final DnsLookup owner;

  @Override
  protected ShutdownReason createOp()
  {
      KeyIterator iterator = DnsLookup.pendingOf(owner).iterator();
      while (iterator.hasNext()) {
          String host = (String)iterator.nextKey();
          // An UnknownHostException only logs and skips the host, leaving no entry for it; the
          // loop goes on with the next host.
          try {
              IpAddress[] result = Dns.resolveHost(host);
              Assert.checkNotNull(result, "Null for " + host);

              if (result.length <= 0) {
                  Assert.checkSoft(false, "prirono.syncexec2.operations.OperationDNS.java(OperationDNS.java:" + 148 + ")");
              }

              if (result[0] == null) {
                  Assert.checkSoft(false, "prirono.syncexec2.operations.OperationDNS.java(OperationDNS.java:" + 149 + ")");
              }

              DnsLookup.waitersOf(owner).put(host, result);
          } catch (UnknownHostException e) {
              EngineLog.logInfo("Could not lookup " + host + ": " + e, 15, "DNSlookup");
          }
      }

      // OK is returned whether or not any host resolved.
      return StatusCode.OK;
  }

  DnsLookupOperation(DnsLookup owner, TaskContext context, String name)
  {
    super(context, name);
    this.owner = owner;
  }
}
