/*
 * Renders a container by invoking its pageContent with that container's pageState, adding nothing
 * around it.
 */
package unnamed

import androidx.compose.runtime.Composable

public class DefaultContentHolder(public val pageMap: Map<*, *>) : ContentHolderTrait {

  @Composable
  override fun ArrangementHelper.CreateContentHolder(containerPages: ContentHolderTrait.ContainerPages) {
    containerPages.pageContent(containerPages.pageState)
  }

}
